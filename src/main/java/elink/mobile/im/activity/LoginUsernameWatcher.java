/*
 * Shows the username clear button while the login field holds text and hides it once the field is
 * empty, checking on every text change.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

// 用户名输入框有内容时显示清除按钮
class LoginUsernameWatcher implements TextWatcher {

    final LoginActivity activity;

    LoginUsernameWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any length above 0 shows the button, and length 0 hides it with GONE so it takes no
        // layout space.
        if (activity.loginEdit.getText().length() > 0) {
            activity.usernameClearBtn.setVisibility(View.VISIBLE);
        } else {
            activity.usernameClearBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
