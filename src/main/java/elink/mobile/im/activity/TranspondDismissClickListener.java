/*
 * Closes the transpond activity's picker dialog when clicked, without forwarding anything or
 * changing the chosen target.
 */
package elink.mobile.im.activity;

import android.view.View;

class TranspondDismissClickListener implements View.OnClickListener {
	
	final TranspondActivity activity;
	
	TranspondDismissClickListener(TranspondActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.pickerDialog.dismiss();
	}
	
}
