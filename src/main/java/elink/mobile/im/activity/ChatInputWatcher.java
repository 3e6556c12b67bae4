/*
 * Switches between the chat send button and the input-state button as the input text changes, so
 * only one of the two is shown at a time.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/***************************************************************************************
 * 
 * 目的：监听输入框是否有内容
 * 
 ***************************************************************************************
 */
class ChatInputWatcher implements TextWatcher {
    final ChatFragment chatFragment;

    ChatInputWatcher(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 是否有输入
        if (chatFragment.inputEdit.getText().toString().length() != 0) {
            chatFragment.sendButton.setVisibility(View.VISIBLE);
            chatFragment.inputStateButton.setVisibility(View.GONE);
        } else {
            chatFragment.sendButton.setVisibility(View.GONE);
            chatFragment.inputStateButton.setVisibility(View.VISIBLE);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void afterTextChanged(Editable s) {
    }
}
