/*
 * Persists the group voice toggle: each change from the SlipButton writes its new state into the
 * fragment's prefs under the "groupvoice" key.
 */
package elink.mobile.im.activity;

import elink.mobile.im.activity.view.SlipButton;

/**
 * 语音群组开关监听器。
 */
class GroupVoiceSwitchListener implements SlipButton.OnToggleListener {

        final VoiceFragment fragment;

        GroupVoiceSwitchListener(VoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onToggle(boolean isTouch) {
            // Both branches store the value of isTouch itself.
            if (isTouch) {
                fragment.prefs.putBoolean("groupvoice", true);
            } else {
                fragment.prefs.putBoolean("groupvoice", false);
            }
        }
    }
