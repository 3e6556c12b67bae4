/*
 * Handles the OK button of the create-group dialog. A name already present in the screen's list of
 * group maps is rejected with a warning. Otherwise it builds a new group, stores it, sends the
 * contact tree through the service and reloads the screen. The duplicate check runs first, so a
 * rejected name leaves storage untouched.
 */
package elink.mobile.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import elink.mobile.im.contact.Member;
import elink.mobile.im.protocol.request.Protocol0x0214;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// 对话框按钮点击监听器：校验输入的分组名称是否已存在，不存在则新建分组、保存并发送请求
class GroupCreateClickListener implements DialogInterface.OnClickListener{

    final GroupManageActivity activity;
    final EditText text;
    final List list;

    GroupCreateClickListener(GroupManageActivity activity, EditText text, List list) {
        this.activity = activity;
        this.text = text;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Member group = new Member();
        String name = text.getText().toString();

        // Each entry is a map keyed by "name", and the match is exact and case-sensitive, so
        // "Work" and "work" count as different names.
        for (Map map : (List<Map>) list){
            Object nameExist = map.get("name");
            if (name.equals(nameExist)){
                new AlertDialog.Builder(activity).setTitle("警告").setMessage(name + "已存在").setPositiveButton("确定", null).show();
                return;
            }
        }

        group.setGroupID(UUID.randomUUID());
        group.setGroupName(name);
        group.setGroupVer((short) 0);
        group.setPGroupID(null);
        // Sort is the current group count, so with three groups the new one gets sort 3.
        group.setSort(activity.groups.size());

        List<Member> groups = new ArrayList<Member>();
        groups.add(group);
        activity.groupStore.saveContactGroups(groups);

        // The contact tree is read only after the save, then sent through the service before the
        // screen reloads.
        Protocol0x0214 protocol0x0214 = activity.groupStore.getContactTree();
        activity.service.sendProtocol(protocol0x0214);

        activity.reload();
    }
}
