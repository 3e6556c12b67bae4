package elink.mobile.im.activity;

import android.view.View;

import elink.mobile.im.contact.Post;

/**
 * A row of the login history: fills in that user's account and remembered password and closes
 * the history popup.
 */
class LoginDialogClickListener implements View.OnClickListener {

    final LoginActivity activity;
    final Post user;

    LoginDialogClickListener(LoginActivity activity, Post user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // A login record keeps the account as its author and the password as its content.
        activity.loginEdit.setText(user.getUserName());
        activity.pwdEdit.setText(user.getPasswd());
        activity.popWindow.dismiss();
    }
}
