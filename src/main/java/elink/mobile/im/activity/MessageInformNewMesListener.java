package elink.mobile.im.activity;

import elink.mobile.im.activity.view.SlipButton;

/**
 * 新消息提示开关监听器。
 */
class MessageInformNewMesListener implements SlipButton.OnToggleListener {

    final MessageInformFragment fragment;

    MessageInformNewMesListener(MessageInformFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToggle(boolean on) {
        fragment.settings.putBoolean("newMes", on);
    }
}
