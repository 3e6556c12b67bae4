/*
 * Hides the expression panel and the tool panel whenever the watched view gains focus; losing
 * focus leaves both panels as they are.
 */
package elink.mobile.im.activity;

import android.view.View;

class FocusHideListener implements View.OnFocusChangeListener {
    final TogetherChatActivity activity;

    FocusHideListener(TogetherChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.expressionPanel.setVisibility(View.GONE);
            activity.toolPanel.setVisibility(View.GONE);
        }
    }
}
