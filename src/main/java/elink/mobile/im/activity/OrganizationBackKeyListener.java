/*
 * When the back key reaches the search dialog, this makes OrganizationFragment's search bar
 * visible again, since opening the dialog hides it. It returns false so the dialog still handles
 * the key.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class OrganizationBackKeyListener implements DialogInterface.OnKeyListener {

    final OrganizationFragment fragment;

    OrganizationBackKeyListener(OrganizationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                fragment.searchLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        // Returning false leaves the key unconsumed, so back still closes the dialog.
        return false;
    }
}
