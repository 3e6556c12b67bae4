/*
 * Shows the confirm-password clear button only while confirmPasswordInput holds text.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 确认密码输入监听：有内容时显示清除按钮。
 */
class NewPasswordWatcher implements TextWatcher {

        final ChangePwdActivity activity;

        NewPasswordWatcher(ChangePwdActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The field is read directly instead of the s argument, so the button follows
            // confirmPasswordInput whichever field this watcher is attached to. The changed text
            // is already in place when onTextChanged runs, so deleting the last character hides
            // the button.
            if (activity.confirmPasswordInput.getText().length() > 0) {
                activity.confirmDeleteButton.setVisibility(View.VISIBLE);
            } else {
                activity.confirmDeleteButton.setVisibility(View.GONE);
            }
        }
    }
