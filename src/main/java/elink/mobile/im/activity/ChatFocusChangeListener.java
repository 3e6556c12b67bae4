/*
 * Hides the expression panel and the add panel when the chat input gains focus. Losing focus
 * changes nothing.
 */
package elink.mobile.im.activity;

import android.view.View;

class ChatFocusChangeListener implements View.OnFocusChangeListener {
    final ChatFragment chatFragment;

    ChatFocusChangeListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true) {
            chatFragment.expressionLayout.setVisibility(View.GONE);
            chatFragment.addPanel.setVisibility(View.GONE);
        }
    }
}
