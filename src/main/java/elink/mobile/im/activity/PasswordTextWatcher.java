/*
 * Text watcher that shows the username delete button while the username input holds any text and
 * hides it when the input is empty. It checks usernameInput directly rather than the changed text
 * s, and the other two callbacks do nothing.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PasswordTextWatcher implements TextWatcher {
	
	final ChangePwdActivity activity;
	
	PasswordTextWatcher(ChangePwdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (activity.usernameInput.getText().length() > 0) {
			activity.usernameDeleteButton.setVisibility(View.VISIBLE);
		} else {
			activity.usernameDeleteButton.setVisibility(View.GONE);
		}
	}
	
}
