/*
 * Dispatches IM service replies for the group list screen by message code. Group-list (0x0802) and
 * group-update (0x0804) replies go to the fragment's handlers when non-null. The create-group
 * reply (0x080A) resets and closes the create and progress dialogs. It then appends the new group
 * and refreshes the adapter on result 1, or toasts the server message otherwise.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import elink.mobile.im.protocol.response.Protocol0x0802;
import elink.mobile.im.protocol.response.Protocol0x0804;
import elink.mobile.im.protocol.response.Protocol0x080A;

import java.lang.reflect.Field;

class TogetherListHandler extends Handler {
	
	final TogetherListFragment fragment;
	
	TogetherListHandler(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0x0802:
			// 工作组列表返回
			Protocol0x0802 respon0x0802 = (Protocol0x0802) message.obj;
			if (respon0x0802 != null) {
				fragment.handleGroupList(respon0x0802);
			}
			break;
			
		case 0x0804:
			// 工作组更新返回
			Protocol0x0804 respon0x0804 = (Protocol0x0804) message.obj;
			if (respon0x0804 != null) {
				fragment.handleGroupUpdate(respon0x0804);
			}
			break;
			
		case 0x080A:
			// 创建工作组返回
			Protocol0x080A respon0x080A = (Protocol0x080A) message.obj;
			try {
				// Setting mShowing back to true lets the dismiss below close the dialog that the
				// confirm listener kept open.
				Field field = fragment.createDialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(fragment.createDialog, true); // true: the dialog can be dismissed
			} catch (Exception e) {
				// ignore
			}
			
			// The inputs and dialogs are reset even when the reply is null, so the screen always
			// leaves the creating state.
			fragment.groupNameEdit.setText("");
			fragment.groupDescEdit.setText("");
			fragment.progressDialog.dismiss();
			fragment.createDialog.dismiss();
			
			if (respon0x080A != null) {
				if (respon0x080A.getResult() == 1) {
					Toast.makeText(fragment.mainPage, "创建成功", Toast.LENGTH_LONG).show();
					fragment.togetherList.add(respon0x080A.getGroupInfo());
					fragment.togetherAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(fragment.mainPage, respon0x080A.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			break;
			
		default:
			break;
		}
	}
	
}
