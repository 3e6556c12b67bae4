/*
 * On a long press in the member list, records the pressed row. For a member other than the
 * signed-in employee, it shows the action popup when the group's GCreater value equals the app
 * state's getAppVersion value.
 */
package elink.mobile.im.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.SystemNotice;

import java.util.UUID;

// 成员列表项长按监听器，成员不是当前用户且版本信息一致时在底部显示操作弹窗
class GroupPersonItemLongClickListener implements AdapterView.OnItemLongClickListener{

    final GroupPersonActivity activity;

    GroupPersonItemLongClickListener(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before any check, so the 0x080E handler knows which member to remove.
        activity.selectedPosition = position;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        UUID fromUserId = ((SystemNotice) activity.members.get(activity.selectedPosition)).getMessageId();
        LoginInfo loginInfo = activity.groupDao.getGroup(activity.groupId);

        if (!fromUserId.equals(activity.appState.getEmployeeId())){
            if (loginInfo.getGCreater().equals(activity.appState.getAppVersion())){
                // The y offset from the bottom puts the popup's bottom edge at the row's top: a
                // screen height of 1920 and a row top of 1500 give 420.
                activity.popupWindow.showAtLocation(activity.memberList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, activity.screenHeight - location[1]);
            }
        }
        return true;
    }
}
