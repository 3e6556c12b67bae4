/*
 * Serves GalleryFinal's image loading through Glide, drawing local files into its GFImageView.
 */
package elink.mobile.im.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader implements cn.finalteam.galleryfinal.ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, GFImageView gfImageView,
            final Drawable drawable, int width, int height) {

        // The path is treated as a local file. Both caches are bypassed, so each display decodes
        // the file again at width by height, and the same drawable stands in while loading and on
        // failure.
        Glide.with(activity)
                .load("file://" + path)
                .dontAnimate()
                .placeholder(drawable)
                .error(drawable)
                .override(width,height)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new ImageDrawableTarget(this,gfImageView,gfImageView));
    }

    @Override
    public void clearMemoryCache() {
    }

}
