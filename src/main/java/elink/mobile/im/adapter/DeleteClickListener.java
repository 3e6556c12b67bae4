/*
 * Shows a yes/no confirmation when a group's delete button is tapped. The adapter and row position
 * captured here are read later by ConfirmDeleteListener if the user confirms.
 */
package elink.mobile.im.adapter;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final GroupManageAdapter adapter;
	final int position;
	
	DeleteClickListener(GroupManageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {	
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
		// A null listener on the negative button just closes the dialog and leaves the list
		// unchanged.
		builder.setTitle("删除提示框")
				.setMessage("确认删除该分组？")
				.setPositiveButton("确定", new ConfirmDeleteListener(this)).setNegativeButton("取消", null)
				.show();			
	}
}
