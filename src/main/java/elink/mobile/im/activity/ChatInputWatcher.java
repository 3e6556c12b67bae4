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
    final ChatFragment demo;

    ChatInputWatcher(ChatFragment demo) {
        this.demo = demo;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 是否有输入
        if (demo.inputEdit.getText().toString().length() != 0) {
            demo.sendButton.setVisibility(View.VISIBLE);
            demo.inputStateButton.setVisibility(View.GONE);
        } else {
            demo.sendButton.setVisibility(View.GONE);
            demo.inputStateButton.setVisibility(View.VISIBLE);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void afterTextChanged(Editable s) {
    }
}
