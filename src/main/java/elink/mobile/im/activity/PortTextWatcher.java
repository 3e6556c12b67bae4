/*
 * Shows the port field's clear button while the field holds any text and hides it when the field
 * is empty, checking again after every edit.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

// 端口文本修改事件监听器
class PortTextWatcher implements TextWatcher{
    final SetNetActivity activity;

    PortTextWatcher(SetNetActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads portEdit itself rather than the s argument, so this watcher is only right when
        // attached to that field.
        if (activity.portEdit.getText().toString().length() != 0) {
            activity.clearPortButton.setVisibility(View.VISIBLE);
        } else {
            activity.clearPortButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
