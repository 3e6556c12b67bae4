/*
 * Persists the shake toggle: each change from the SlipButton writes its new state into the
 * fragment's prefs under the "shake" key.
 */
package elink.mobile.im.activity;

import elink.mobile.im.activity.view.SlipButton;

/**
 * 摇一摇开关监听器。
 */
class ShakeSwitchListener implements SlipButton.OnToggleListener {

        final VoiceFragment fragment;

        ShakeSwitchListener(VoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onToggle(boolean isTouch) {
            // Both branches store the value of isTouch itself.
            if (isTouch) {
                fragment.prefs.putBoolean("shake", true);
            } else {
                fragment.prefs.putBoolean("shake", false);
            }
        }
    }
