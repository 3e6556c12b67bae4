/*
 * Supplies TipsView with drag content that is a still copy of the target view: it captures the
 * target into a bitmap and wraps it in a new ImageView built from the tips view's context.
 */
package code.qiao.com.tipsview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class BitmapContentFactory implements TipsView.ContentFactory {
    final View targetView;
    final TipsView tipsView;
    BitmapContentFactory(TipsView tipsView, View targetView) {
        this.tipsView = tipsView;
        this.targetView = targetView;
    }

    @Override
    public Object createContent() {
        return createBitmapView();
    }

    public View createBitmapView() {
        Bitmap bitmap = TipsView.captureBitmap(targetView);
        ImageView imageView = new ImageView(tipsView.getContext());
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

}
