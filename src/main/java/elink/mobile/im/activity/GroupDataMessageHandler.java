/*
 * Handles the replies for the group data screen that follow an exit or disband request. Both
 * handled event types first dismiss the progress dialog and then act only if the id in the reply
 * matches the shown group's UUID. On success the group and its members are deleted from the group
 * store, the running together-chat activity (if any) is finished, and this activity finishes too;
 * on failure a long toast reports it. Exceptions are printed and swallowed.
 */
package elink.mobile.im.activity;

import android.widget.Toast;

import elink.mobile.im.protocol.response.Protocol0x080E;
import elink.mobile.im.protocol.response.Protocol0x0812;
import elink.mobile.im.util.ProtocolEvent;

class GroupDataMessageHandler implements rx.functions.Action1 {

    final GroupDataActivity activity;

    GroupDataMessageHandler(GroupDataActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void call(Object obj) {
        handleResponse((ProtocolEvent) obj);
    }

    public void handleResponse(final ProtocolEvent event) {
        try {
            switch (event.type) {
                case 0x080E: {
                    // The dialog is dismissed before the id check, so it closes even when the
                    // reply concerns another group.
                    activity.progressDialog.dismiss();
                    Protocol0x080E response = (Protocol0x080E) event.protocol;
                    if (activity.groupInfo.getGUUID().equals(
                            response.getGroupId().toString())) {
                        // Mode 1 is the only success case for an exit; any other mode shows the
                        // exit-failure toast.
                        if (response.getMode() == 1) {
                            activity.groupStore.deleteGroup(activity.groupInfo
                                    .getGUUID());
                            activity.groupStore.deleteGroupMembers(activity.groupInfo
                                    .getGUUID());
                            TogetherChatActivity chat = TogetherChatActivity
                                    .getInstance();
                            if (chat != null)
                                chat.finish();
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "退出工作组失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case 0x0812: {
                    activity.progressDialog.dismiss();
                    Protocol0x0812 response = (Protocol0x0812) event.protocol;
                    // For this event type the reply's user id is the value compared against the
                    // group's UUID.
                    if (activity.groupInfo.getGUUID().equals(
                            response.getUserId().toString())) {
                        // A status of -1 is the success case for a disband; any other status shows
                        // the disband-failure toast.
                        if (response.getStatus() == -1) {
                            // Both the group row and its member rows are removed before any
                            // activity is finished.
                            activity.groupStore.deleteGroup(activity.groupInfo
                                    .getGUUID());
                            activity.groupStore.deleteGroupMembers(activity.groupInfo
                                    .getGUUID());
                            TogetherChatActivity chat = TogetherChatActivity
                                    .getInstance();
                            if (chat != null)
                                chat.finish();
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "解散工作组失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
