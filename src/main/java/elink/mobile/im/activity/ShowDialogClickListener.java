/*
 * Shows the fragment's create-group dialog on click; the dialog is built elsewhere and only
 * displayed here.
 */
package elink.mobile.im.activity;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
	
	final TogetherListFragment fragment;
	
	ShowDialogClickListener(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 点击显示对话框 创建工作组
	 */
	@Override
	public void onClick(View v) {
		fragment.createDialog.show();
	}
	
}
