/*
 * A Glide target that puts the loaded drawable into a GFImageView. It keeps the Glide request in
 * that view's keyed tag, which lets Glide find and clear the earlier request when the view is
 * reused.
 */
package elink.mobile.im.util;

import android.widget.ImageView;

import cn.finalteam.galleryfinal.widget.GFImageView;

import elink.mobile.im.activity.R;

class ImageDrawableTarget extends com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> {
    final GlideImageLoader loader;
    final GFImageView imageView;

    ImageDrawableTarget(GlideImageLoader loader,ImageView targetView, GFImageView imageView) {
        super(targetView);
        this.loader = loader;
        this.imageView = imageView;
    }

    @Override
    protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
        setDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource);
    }

    /**
     * This writes to the imageView field, not to the base class's view. GlideImageLoader passes
     * the same GFImageView as both.
     */
    protected void setDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void setRequest(com.bumptech.glide.request.Request request) {
        // Stored under a keyed tag so the view's plain tag stays free; getRequest() must read the same key.
        imageView.setTag(R.id.adapter_item_tag_key, request);
    }

    @Override
    public com.bumptech.glide.request.Request getRequest() {
        return (com.bumptech.glide.request.Request) imageView.getTag(R.id.adapter_item_tag_key);
    }
}
