/*
 * A dialog button handler for the group data screen that just closes the clicked dialog and takes
 * no other action.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final GroupDataActivity activity;

    DialogDismissListener(GroupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
