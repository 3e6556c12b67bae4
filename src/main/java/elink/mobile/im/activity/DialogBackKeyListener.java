/*
 * Back-key handler for a fragment dialog that shows the search bar layout again. It returns false,
 * so the key is not consumed and the dialog's default handling still runs.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {
	
	final TogetherListFragment fragment;
	
	DialogBackKeyListener(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			fragment.searchLayout.setVisibility(View.VISIBLE);
			break;
		}
		return false;
	}
	
}
