/*
 * Runs 500 ms after a release with nearTarget set: clears the near and bubble flags, sets phase to
 * 2 and reports the dismissal to the listener, if there is one.
 */
package code.qiao.com.tipsview;

class HideRunnable implements Runnable {
    final TipsTouchListener touchListener;
    HideRunnable(TipsTouchListener touchListener) {
        this.touchListener = touchListener;
    }
    @Override
    public void run() {
        touchListener.tipsView.nearTarget = false;
        touchListener.tipsView.drawingBubble = false;
        touchListener.tipsView.phase = 2;
        if (touchListener.listener != null)
            touchListener.listener.onDismiss();
    }
}
