/*
 * Drives the drag gesture on one target view. A press puts a copy of the target's content over it
 * inside the TipsView, each later event moves that copy and the band behind it, and a release
 * either plays the bubble and dismisses or restores the target and cancels. All state goes
 * straight into TipsView's package fields, which onDraw reads on each invalidate; showTips must
 * run before any move, since the move steps use contentView.
 */
package code.qiao.com.tipsview;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class TipsTouchListener implements View.OnTouchListener {
    final TipsView tipsView;
    final View targetView;
    final TipsView.ContentFactory contentFactory;
    final TipsView.TipsListener listener;

    TipsTouchListener(TipsView tipsView, View targetView, TipsView.ContentFactory contentFactory, TipsView.TipsListener listener) {
        this.tipsView = tipsView;
        this.targetView = targetView;
        this.contentFactory = contentFactory;
        this.listener = listener;

    }

    /**
     * Converts the target's centre into TipsView coordinates by subtracting both screen origins,
     * e.g. a target at (100, 300) sized 80x40 in a TipsView at (0, 50) gives (140, 270); the
     * anchor starts there, so the band starts with zero length.
     */
    protected void showTips() {

        int[] targetLocation = new int[2];
        targetView.getLocationOnScreen(targetLocation);
        int[] tipsViewLocation = new int[2];
        tipsView.getLocationOnScreen(tipsViewLocation);

        tipsView.targetX = targetLocation[0] - tipsViewLocation[0] + targetView.getWidth()/2;
        tipsView.targetY = targetLocation[1] - tipsViewLocation[1] + targetView.getHeight()/2;
        tipsView.anchorX = tipsView.targetX;
        tipsView.anchorY = tipsView.targetY;

        tipsView.contentView = (View) contentFactory.createContent();
        tipsView.contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tipsView.addView(tipsView.contentView);
        // Measured here because the new view has no layout yet, so getWidth would still be zero.
        tipsView.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        tipsView.contentView.setX(tipsView.targetX - tipsView.contentView.getMeasuredWidth() / 2);
        tipsView.contentView.setY(tipsView.targetY - tipsView.contentView.getMeasuredHeight() / 2);

        // The original is hidden while its copy is dragged, and the parent is asked not to
        // intercept, so a scrolling container does not take over the gesture.
        targetView.setVisibility(View.INVISIBLE);
        tipsView.setParentIntercept(targetView, true);
        if (listener != null){
            listener.onShow();
        }
    }

    protected void hideTips() {
        tipsView.removeView(tipsView.contentView);
    }



    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            showTips();
            tipsView.touching = true;
            int[] location = new int[2];
            tipsView.getLocationOnScreen(location);
            tipsView.touchStartX = location[0];
            tipsView.touchStartY = location[1];
            tipsView.invalidate();
            return true;
        }
        else if(!tipsView.touching) {
            return false;
        }
        else {

            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                tipsView.touching = false;
                tipsView.drawingBubble = false;
                tipsView.phase = 2;
                hideTips();
                tipsView.setParentIntercept(targetView, false);
                if(tipsView.nearTarget) {
                    // The bubble is centred on the last anchor, and its animation is stopped and
                    // then restarted so it plays from the first frame.
                    tipsView.postDelayed(new HideRunnable(this), 500);
                    tipsView.bubbleView.setX(tipsView.anchorX - tipsView.bubbleView.getWidth()/2);
                    tipsView.bubbleView.setY(tipsView.anchorY - tipsView.bubbleView.getHeight()/2);
                    tipsView.bubbleView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable)tipsView.bubbleView.getDrawable()).stop();
                    ((AnimationDrawable)tipsView.bubbleView.getDrawable()).start();
                    tipsView.touching = false;
                    tipsView.drawingBubble = false;
                    tipsView.phase = 2;
                }
                else {
                    targetView.setVisibility(View.VISIBLE);
                    if(listener != null)
                        listener.onCancel();
                    tipsView.drawingBubble = false;
                    tipsView.phase = 2;
                }
            }
            // The control point for both curves is the midpoint between the finger, taken relative
            // to touchStartX/Y, and the target; e.g. a finger offset of (300, 400) and a target at
            // (100, 200) give (200, 300).
            tipsView.controlX = (event.getRawX() - tipsView.touchStartX  + tipsView.targetX) / 2;
            tipsView.controlY = (event.getRawY() - tipsView.touchStartY  + tipsView.targetY) / 2;
            tipsView.anchorX = event.getRawX() - tipsView.touchStartX ;
            tipsView.anchorY = event.getRawY() - tipsView.touchStartY ;
            tipsView.contentView.setX(tipsView.anchorX - tipsView.contentView.getWidth() / 2);
            tipsView.contentView.setY(tipsView.anchorY - tipsView.contentView.getHeight() / 2);
            tipsView.invalidate();

            return true;
        }

    }
}
