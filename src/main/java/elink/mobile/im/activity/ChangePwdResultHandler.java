/*
 * Reacts to protocol events that follow a password change request. Each handled branch dismisses
 * the activity's loading dialog and shows a toast. Only a successful change stores the new
 * password and closes the screen. Events of any other type are ignored and leave the dialog
 * showing.
 */
package elink.mobile.im.activity;

import android.util.Log;
import android.widget.Toast;

import rx.functions.Action1;
import elink.mobile.im.protocol.response.Protocol0x0217;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;

/**
 * 修改密码结果处理器。
 * 处理修改密码响应(0x0217)、连接错误(0xFF01)、超时(0xFF03)。
 */
class ChangePwdResultHandler implements Action1 {

        final ChangePwdActivity activity;

        ChangePwdResultHandler(ChangePwdActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Object event) {
            // The cast assumes every emitted object is a ProtocolEvent; anything else throws
            // ClassCastException here.
            handleMessage((ProtocolEvent) event);
        }

        public void handleMessage(ProtocolEvent protocolEvent) {
            switch (protocolEvent.type) {
            case 535: {
                // 取消进度框
                activity.loadingDialog.dismiss();
                Protocol0x0217 msg = (Protocol0x0217) protocolEvent.protocol;
                // A kind of 0 marks a rejected change: the response's own text is shown and the
                // activity stays open so the user can try again.
                if (msg.getKind() == 0) {
                    Toast.makeText(activity, msg.getText(), Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                // Any other kind counts as success: the text of passwordInput is saved with the
                // stored user name as its key, and only then does finish() close the screen.
                Toast.makeText(activity, "修改密码成功", Toast.LENGTH_LONG).show();
                // 保存新密码
                PreferenceUtils.saveString(activity,
                        PreferenceUtils.getUserName(activity),
                        activity.passwordInput.getText().toString());

                // 关闭当前界面
                activity.finish();
                break;
            }
            case 65281: {
                activity.loadingDialog.dismiss();
                Log.w(ChangePwdActivity.TAG, "网络没有找到");
                Toast.makeText(activity, "网络没有找到，请检查您的网络设置",
                        Toast.LENGTH_LONG).show();
                break;
            }
            case 65283: {
                activity.loadingDialog.dismiss();
                Log.w(ChangePwdActivity.TAG, "网络断开，心跳超时");
                Toast.makeText(activity, "网络连接超时，请检查您的网络设置",
                        Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                break;
            }
            }
        }

    }
