/*
 * Opens a rename dialog for a tapped contact group. The row's map supplies the current name, shown
 * in an editable field, along with the group id. Cancel closes the dialog with no other action,
 * and confirm passes the field and id to RenameGroupConfirmListener.
 */
package elink.mobile.im.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.Map;

class GroupManageItemClickListener implements AdapterView.OnItemClickListener {

    final GroupManageActivity activity;

    GroupManageItemClickListener(GroupManageActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        EditText inputServer = new EditText(activity);
        // Each element of groups must be a Map with "name" and "id" keys; a missing key gives null
        // here.
        Map<String, String> data = (Map<String, String>) activity.groups.get(position);
        String groupName = data.get("name");
        String groupId = data.get("id");
        inputServer.setText(groupName);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("编辑分组").setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputServer)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new RenameGroupConfirmListener(
                this, inputServer, groupId));
        builder.show();
    }
}
