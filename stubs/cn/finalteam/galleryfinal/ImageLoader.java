// Stand-in for the GalleryFinal photo picker library (not served): how the picker loads its
// thumbnails; the app supplies one through GalleryFinal.init.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable,
            int width, int height);

    void clearMemoryCache();
}
