/*
 * Receives protocol events for the group member screen and routes each one, by its type code, to a
 * handler on that screen. Four of the five handled types pass a non-null payload to an activity
 * method. Type 0x080E instead removes the member chosen by the last long press from the database
 * and from the in-memory list, then posts a refresh to the UI thread. Exceptions raised while
 * handling are caught and printed, so one bad event does not end the subscription.
 */
package elink.mobile.im.activity;

import elink.mobile.im.contact.SystemNotice;
import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0211;
import elink.mobile.im.protocol.response.Protocol0x080E;
import elink.mobile.im.protocol.response.Protocol0x090C;
import elink.mobile.im.util.ProtocolEvent;

import java.util.UUID;

// 成员页面的协议事件回调，按协议号分发到对应的处理方法
class GroupPersonCallback implements rx.functions.Action1 {

    final GroupPersonActivity activity;

    GroupPersonCallback(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object arg) {
        ProtocolEvent event = (ProtocolEvent) arg;
        dispatch(event);
    }

    public void dispatch(ProtocolEvent event) {
        try {
            switch (event.type) {
            case 0x0205:
                Protocol0x0205 protocol0x0205 = (Protocol0x0205) event.protocol;
                if (protocol0x0205 != null) {
                    activity.saveReceivedFile(protocol0x0205);
                }
                break;
            case 0x020F:
                Protocol0x020F protocol0x020F = (Protocol0x020F) event.protocol;
                if (protocol0x020F != null) {
                    activity.onMemberInfoChanged(protocol0x020F);
                }
                break;
            case 0x0211:
                Protocol0x0211 protocol0x0211 = (Protocol0x0211) event.protocol;
                if (protocol0x0211 != null) {
                   activity.onMemberProfileResponse(protocol0x0211);
                }
                break;
            case 0x080E:
                Protocol0x080E protocol0x080E = (Protocol0x080E) event.protocol;
                // Mode 1 is the only value acted on, and any other mode leaves the list as it is.
                int mode = protocol0x080E.getMode();
                if (mode == 1) {
                    // selectedPosition is set by the long-click listener. The database row is
                    // removed before the list entry so that the same index still points at that
                    // member.
                    activity.groupDao.deleteGroupMember(UUID.fromString(activity.groupId), ((SystemNotice) activity.members.get(activity.selectedPosition)).getMessageId());
                    activity.members.remove(activity.selectedPosition);
                    activity.runOnUiThread(new GroupPersonRefreshRunnable(activity));
                }
                break;
            case 0x090C:
                Protocol0x090C protocol0x090C = (Protocol0x090C) event.protocol;
                if (protocol0x090C != null) {
                    activity.applyMemberStatus(protocol0x090C);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
