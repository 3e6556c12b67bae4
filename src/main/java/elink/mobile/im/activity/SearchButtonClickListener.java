/*
 * Starts a new employee search from the dialog's button. It resets pageIndex to 0, stores the
 * typed text in pendingDepartId and passes that text to searchEmployees.
 */
package elink.mobile.im.activity;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {

    final SearchDialogClickListener parent;

    SearchButtonClickListener(SearchDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.fragment.pageIndex = 0;
        parent.fragment.pendingDepartId = parent.fragment.searchEdit.getText().toString();
        OrganizationFragment.searchEmployees(parent.fragment, parent.fragment.pendingDepartId);
    }
}
