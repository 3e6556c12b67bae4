/*
 * Applies a group rename from the edit dialog. The typed text is saved as the group's new name in
 * the local group store, the contact tree is built from the store and sent through the activity's
 * service, and then the list is reloaded. The text is used as is, so an empty field stores an
 * empty name.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import elink.mobile.im.protocol.request.Protocol0x0214;

class RenameGroupConfirmListener implements
        DialogInterface.OnClickListener {

    final GroupManageItemClickListener groupManageListener;
    final EditText nameInput;
    final String groupId;

    RenameGroupConfirmListener(GroupManageItemClickListener parent,
                               EditText nameInput, String groupId) {
        this.groupManageListener = parent;
        this.nameInput = nameInput;
        this.groupId = groupId;
    }

    public void onClick(DialogInterface dialog, int which) {
        String groupName = nameInput.getText().toString();
        groupManageListener.activity.groupStore.renameContactGroup(groupId, groupName);
        Protocol0x0214 request = groupManageListener.activity.groupStore
                .getContactTree();
        groupManageListener.activity.service.sendProtocol(request);

        groupManageListener.activity.reload();
    }

}
