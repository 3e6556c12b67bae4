package elink.mobile.im.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.h_2;

public class GlideImageLoader implements cn.finalteam.galleryfinal.e {
    @Override
    public void a(Activity activity, String path, GFImageView gfImageView,
            final Drawable drawable, int width, int height) {

        h_2.a(activity)
                .a("file://" + path)
                .d()
                .a(drawable)
                .b(drawable)
                .a(width,height)
                .a(com.bumptech.glide.load.b.b_2.NONE)
                .a(true)
                .a(new ImageDrawableTarget(this,gfImageView,gfImageView));
    }

    @Override
    public void a() {
    }

}
