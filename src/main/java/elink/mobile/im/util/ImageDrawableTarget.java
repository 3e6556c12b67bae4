package elink.mobile.im.util;

import android.widget.ImageView;

import cn.finalteam.galleryfinal.widget.GFImageView;

import elink.mobile.im.activity.R;

class ImageDrawableTarget extends com.bumptech.glide.f.b.e {
    final GlideImageLoader loader;
    final GFImageView imageView;

    ImageDrawableTarget(GlideImageLoader loader,ImageView targetView, GFImageView imageView) {
        super(targetView);
        this.loader = loader;
        this.imageView = imageView;
    }

    @Override
    protected void a(Object resource) {
        // The resource must be this drawable type, or the cast throws.
        setDrawable((com.bumptech.glide.load.resource.a.b_2) resource);
    }

    protected void setDrawable(com.bumptech.glide.load.resource.a.b_2 drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void a(com.bumptech.glide.f.c_2 request) {
        // Stored under a keyed tag so the view's plain tag stays free; a() must read the same key.
        imageView.setTag(R.id.adapter_item_tag_key, request);
    }

    @Override
    public com.bumptech.glide.f.c_2 a() {
        return (com.bumptech.glide.f.c_2) imageView.getTag(R.id.adapter_item_tag_key);
    }
}
