/*
 * Closes the held NavigationNextActivity by calling finish() on it when the view this listener is
 * attached to is clicked.
 */
package elink.mobile.im.activity;

import android.view.View;

class ActivityFinishClickListener implements View.OnClickListener {

    final NavigationNextActivity activity;

    ActivityFinishClickListener(NavigationNextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
