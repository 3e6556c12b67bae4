package elink.mobile.im.activity;

import android.view.View;

class ChatFocusChangeListener implements View.OnFocusChangeListener {
    final ChatFragment demo;

    ChatFocusChangeListener(ChatFragment demo) {
        this.demo = demo;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true) {
            demo.expressionLayout.setVisibility(View.GONE);
            demo.addPanel.setVisibility(View.GONE);
        }
    }
}
