/*
 * Cancels the fragment's search dialog. It hides the soft keyboard for the tapped button's window,
 * shows the search bar layout again, dismisses the dialog and empties the search text.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchCancelClickListener implements View.OnClickListener {
	
	final SearchDialogClickListener2 host;
	
	SearchCancelClickListener(SearchDialogClickListener2 host) {
		this.host = host;
	}
	
	@Override
	public void onClick(View sender) {
		InputMethodManager manager = (InputMethodManager) host.fragment.mainPage.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard only; it stays hidden if it already was.
		manager.hideSoftInputFromWindow(sender.getWindowToken(), 0);
		host.fragment.searchLayout.setVisibility(View.VISIBLE);
		host.fragment.searchDialog.dismiss();
		// Clearing after the dismiss means the field starts empty the next time the dialog opens.
		host.fragment.searchEdit.setText("");
	}
	
}
