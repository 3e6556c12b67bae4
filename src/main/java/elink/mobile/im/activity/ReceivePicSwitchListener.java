/*
 * Stores the switch position as the boolean receivePic in the fragment's settings each time the
 * slip button toggles.
 */
package elink.mobile.im.activity;

import elink.mobile.im.activity.view.SlipButton.OnToggleListener;

class ReceivePicSwitchListener implements OnToggleListener {
    final AssistFragment fragment;

    ReceivePicSwitchListener(AssistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToggle(boolean on) {
        if (on) {
            fragment.settings.putBoolean("receivePic", true);
        } else {
            fragment.settings.putBoolean("receivePic", false);
        }
    }
}
