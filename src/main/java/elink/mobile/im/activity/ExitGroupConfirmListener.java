/*
 * Confirms leaving a group. It dismisses the dialog, shows the activity's progress dialog and
 * posts an exit request on the event bus that names the group and a member list holding only the
 * current session's employee id. GroupDataMessageHandler dismisses the progress dialog when a
 * reply event arrives.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.protocol.request.Protocol0x080D;
import elink.mobile.im.util.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class ExitGroupConfirmListener implements DialogInterface.OnClickListener {

    final GroupDataActivity activity;

    ExitGroupConfirmListener(GroupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog.show();

        // 退出工作组
        Protocol0x080D exitGroupRequest = new Protocol0x080D();
        exitGroupRequest.setGroupId(UUID.fromString(activity.groupInfo
                .getGUUID()));
        List memberIds = new ArrayList();
        memberIds.add(BaseApplication.getUserSession()
                .getEmployeeId());
        exitGroupRequest.setMemberIds(memberIds);
        EventBus.getInstance().post(exitGroupRequest);
    }

}
