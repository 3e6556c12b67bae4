/*
 * A button handler for group data dialogs whose only effect is to dismiss the dialog that was
 * clicked.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final GroupDataActivity activity;

    DialogCancelListener(GroupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }

}
