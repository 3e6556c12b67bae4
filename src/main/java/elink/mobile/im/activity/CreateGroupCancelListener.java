/*
 * Handles the cancel button of the create-group dialog. It sets the dialog's showing flag back to
 * true so the dismiss at the end can close it, then clears the name and description inputs and
 * closes the dialog.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class CreateGroupCancelListener implements DialogInterface.OnClickListener {
	
	final TogetherListFragment fragment;
	
	CreateGroupCancelListener(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Reflection reads the field named mShowing, which is declared two classes above the
			// dialog's runtime class. Any failure is swallowed, so the flag is left as it was.
			Field field = fragment.createDialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(fragment.createDialog, true); // true: the dialog can be dismissed
		} catch (Exception e) {
			// ignore
		}
		
		fragment.groupNameEdit.setText("");
		fragment.groupDescEdit.setText("");
		dialog.dismiss();
	}
	
}
