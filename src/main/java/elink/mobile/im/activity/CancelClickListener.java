/*
 * Closes the file dialog that the chat menu's file option opened, reaching it through the menu
 * listener's chat fragment.
 */
package elink.mobile.im.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ChatMenuItemClickListener listener;

    CancelClickListener(ChatMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.chatFragment.fileDialog.dismiss();
    }
}
