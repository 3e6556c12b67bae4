/*
 * Runs a fresh transpond search from the dialog's search button. It hides the keyboard, resets
 * pageNo to 0, saves the typed keyword and sends it.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TranspondSearchButtonListener implements View.OnClickListener {
	
	final TranspondSearchClickListener parent;
	
	TranspondSearchButtonListener(TranspondSearchClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		// 隐藏软键盘
		InputMethodManager manager = (InputMethodManager) parent.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		parent.activity.pageNo = 0;
		// The keyword is kept in searchKeyword so TranspondSearchItemListener can send it again to
		// load more results.
		parent.activity.searchKeyword = parent.activity.searchEdit.getText().toString();
		parent.activity.sendSearch(parent.activity.searchKeyword);
	}
	
}
