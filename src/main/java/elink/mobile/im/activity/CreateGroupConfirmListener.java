/*
 * Handles the confirm button of the create-group dialog. It keeps the dialog open and checks that
 * the group name and description are both non-empty. It then sends a create request through the
 * fragment's IM service and shows the progress dialog until TogetherListHandler processes the
 * reply.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import elink.mobile.im.protocol.request.Protocol0x0809;

import java.lang.reflect.Field;

class CreateGroupConfirmListener implements DialogInterface.OnClickListener {
	
	final TogetherListFragment fragment;
	
	CreateGroupConfirmListener(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Clearing mShowing stops the button's automatic dismiss, so the dialog stays open
			// while an input is empty. TogetherListHandler sets the flag back to true when the
			// reply arrives.
			Field field = fragment.createDialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(fragment.createDialog, false); // true: the dialog can be dismissed
		} catch (Exception e) {
			// ignore
		}
		
		String groupname = fragment.groupNameEdit.getText().toString();
		if ("".equals(groupname)) {
			Toast.makeText(fragment.mainPage, "请输入工作组名称", Toast.LENGTH_LONG).show();
			return;
		}
		
		String groupdesc = fragment.groupDescEdit.getText().toString();
		if ("".equals(groupdesc)) {
			Toast.makeText(fragment.mainPage, "请输入工作组介绍", Toast.LENGTH_LONG).show();
			return;
		}
		
		Protocol0x0809 request = new Protocol0x0809();
		request.setAccount(groupname);
		request.setNickname(groupdesc);
		// The group name travels in the account field and the description in the nickname field,
		// with code 1.
		request.setCode(1);
		
		fragment.imService.sendProtocol(request);
		fragment.progressDialog.show();
	}
	
}
