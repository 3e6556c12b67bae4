/*
 * When the search input gains focus, it requests focus again and forces the soft keyboard open
 * with SHOW_FORCED. Losing focus does nothing, so the keyboard stays as it is.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
	
	final SearchDialogClickListener2 host;
	
	SearchFocusChangeListener(SearchDialogClickListener2 host) {
		this.host = host;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			host.fragment.searchEdit.requestFocus();
			// 显示软键盘
			InputMethodManager manager = (InputMethodManager) host.fragment.mainPage.getSystemService(Activity.INPUT_METHOD_SERVICE);
			manager.showSoftInput(host.fragment.searchEdit, InputMethodManager.SHOW_FORCED);
		}
	}
	
}
