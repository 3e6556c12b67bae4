/*
 * Shows the password clear button only while passwordInput holds text.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

// 密码输入框有内容时显示清除按钮
class OldPasswordWatcher implements TextWatcher {

        final ChangePwdActivity activity;

        OldPasswordWatcher(ChangePwdActivity activity) {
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
            // passwordInput is read directly rather than through s, and only onTextChanged acts.
            // The changed text is already in place here, so clearing the last character hides
            // passwordDeleteButton.
            if (activity.passwordInput.getText().length() > 0) {
                activity.passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                activity.passwordDeleteButton.setVisibility(View.GONE);
            }
        }
    }
