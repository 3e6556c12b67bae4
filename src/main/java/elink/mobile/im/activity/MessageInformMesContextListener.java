package elink.mobile.im.activity;

import elink.mobile.im.activity.view.SlipButton;

/**
 * 显示消息内容开关监听器。
 */
class MessageInformMesContextListener implements SlipButton.OnToggleListener {

    final MessageInformFragment fragment;

    MessageInformMesContextListener(MessageInformFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToggle(boolean on) {
        fragment.settings.putBoolean("mesContext", on);
    }
}
