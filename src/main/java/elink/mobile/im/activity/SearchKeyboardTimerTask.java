/*
 * Timer task that asks the input method manager to show the soft keyboard for the transpond
 * activity's search input. TranspondSearchClickListener runs it once after a delay.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class SearchKeyboardTimerTask extends TimerTask {
	
	final TranspondSearchClickListener parent;
	
	SearchKeyboardTimerTask(TranspondSearchClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		// 显示软键盘
		InputMethodManager manager = (InputMethodManager) parent.activity.searchEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.showSoftInput(parent.activity.searchEdit, 0);
	}
	
}
