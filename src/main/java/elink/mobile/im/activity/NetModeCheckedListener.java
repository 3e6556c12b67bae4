/*
 * Copies the label of the checked protocol radio button into the activity's protocol field.
 */
package elink.mobile.im.activity;

import android.widget.RadioGroup;

// 网络协议参数单选按钮选择事件监听器
class NetModeCheckedListener implements RadioGroup.OnCheckedChangeListener{

    final SetNetActivity activity;

    NetModeCheckedListener(SetNetActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        // A checked id that matches neither button leaves protocol unchanged.
        if (arg1 == activity.udpRadio.getId()) {
            activity.protocol = SetNetActivity.Protocol.UDP.getLabel();
        } else if (arg1 == activity.tcpRadio.getId()) {
            activity.protocol = SetNetActivity.Protocol.TCP.getLabel();
        }
    }
}
