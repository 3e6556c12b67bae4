/*
 * Closes the file-selection dialog; AttachMenuClickListener attaches it to the dialog's cancel
 * icon.
 */
package elink.mobile.im.activity;

import android.view.View;

class DialogDismissListener2 implements View.OnClickListener {
    final AttachMenuClickListener parent;

    DialogDismissListener2(AttachMenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.activity.fileSelectDialog.dismiss();
    }
}
