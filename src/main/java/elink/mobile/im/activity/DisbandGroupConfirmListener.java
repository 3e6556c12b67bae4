/*
 * Confirms a group disband. It dismisses the dialog, shows the activity's progress dialog and
 * posts a disband request for the group's UUID on the event bus; GroupDataMessageHandler dismisses
 * the progress dialog when a reply event arrives.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;

import elink.mobile.im.protocol.request.Protocol0x0811;
import elink.mobile.im.util.EventBus;

import java.util.UUID;

class DisbandGroupConfirmListener implements DialogInterface.OnClickListener {

    final GroupDataActivity activity;

    DisbandGroupConfirmListener(GroupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressDialog.show();

        // 解散工作组
        Protocol0x0811 disbandGroupRequest = new Protocol0x0811(UUID.fromString(activity.groupInfo.getGUUID()));
        EventBus.getInstance().post(disbandGroupRequest);

    }

}
