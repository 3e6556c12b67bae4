/*
 * Handles the back key on the transpond search dialog. It shows the given layout again and
 * dismisses the dialog. It returns false, so the key is not marked consumed and default handling
 * still runs.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 转发搜索框back键监听类
 */
class TranspondBackKeyListener implements DialogInterface.OnKeyListener {
	
	final TranspondActivity activity;
	
	final LinearLayout layout;
	
	TranspondBackKeyListener(TranspondActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			layout.setVisibility(View.VISIBLE);
			activity.searchDialog.dismiss();
			break;
		}
		return false;
	}
	
}
