/*
 * Closes the TranspondActivity it was built with by calling finish() when the view is clicked.
 */
package elink.mobile.im.activity;

import android.view.View;

/**
 * TranspondActivity取消按钮点击监听器。
 */
class TranspondFinishListener implements View.OnClickListener {

    final TranspondActivity activity;

    TranspondFinishListener(TranspondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
