/*
 * Persists the voice toggle: each change from the SlipButton writes its new state into the
 * fragment's prefs under the "voice" key.
 */
package elink.mobile.im.activity;

import elink.mobile.im.activity.view.SlipButton;

/**
 * 语音开关监听器。
 */
class VoiceSwitchListener implements SlipButton.OnToggleListener {

        final VoiceFragment fragment;

        VoiceSwitchListener(VoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onToggle(boolean isTouch) {
            // Both branches store the value of isTouch itself.
            if (isTouch) {
                fragment.prefs.putBoolean("voice", true);
            } else {
                fragment.prefs.putBoolean("voice", false);
            }
        }
    }
