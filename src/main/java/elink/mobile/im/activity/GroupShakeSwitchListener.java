/*
 * Persists the group shake toggle: each change from the SlipButton writes its new state into the
 * fragment's prefs under the "groupshake" key.
 */
package elink.mobile.im.activity;

import elink.mobile.im.activity.view.SlipButton;

/**
 * 摇一摇群组开关监听器。
 */
class GroupShakeSwitchListener implements SlipButton.OnToggleListener {

        final VoiceFragment fragment;

        GroupShakeSwitchListener(VoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onToggle(boolean isTouch) {
            // Both branches store the value of isTouch itself.
            if (isTouch) {
                fragment.prefs.putBoolean("groupshake", true);
            } else {
                fragment.prefs.putBoolean("groupshake", false);
            }
        }
    }
