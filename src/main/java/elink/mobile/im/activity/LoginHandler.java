/*
 * Handles messages for the login screen. It always dismisses the progress dialog first, then acts
 * on the message code if activityRef still yields the activity. Protocol codes hand their payload
 * to the activity's login, version or file handlers, or replace the stored vCard. The network
 * error codes show a toast. The loginInProgress flag keeps two of those error codes from toasting
 * more than once.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.file.SharedPrefs;
import elink.mobile.im.protocol.response.Protocol0x0102;
import elink.mobile.im.protocol.response.Protocol0x0107;
import elink.mobile.im.protocol.response.Protocol0x0202;
import elink.mobile.im.protocol.response.Protocol0x0205;

class LoginHandler extends Handler {

    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed before the null check, so the dialog closes even when activityRef yields null
        // and the message is dropped.
        activity.progressDialog.dismiss();
        LoginActivity loginActivity = (LoginActivity) activity.activityRef.get();
        if (loginActivity != null) {
            switch (msg.what) {
                case 0x0102:
                    Protocol0x0102 protocol0x0102 = (Protocol0x0102) msg.obj;
                    activity.handleLoginResponse(protocol0x0102);
                    break;
                case 0x0107:
                    Protocol0x0107 protocol0x0107 = (Protocol0x0107) msg.obj;
                    activity.handleVersionResponse(protocol0x0107);
                    break;
                case 0x0202:
                    Protocol0x0202 protocol0x0202 = (Protocol0x0202) msg.obj;
                    // The user's stored vCard is replaced with the one in the message, and the id
                    // is kept in shared preferences under userId.
                    if(protocol0x0202 !=null && activity.chatDao !=null){
                        activity.chatDao.deleteEmployeeVcard(protocol0x0202.getId().toString());
                        activity.chatDao.enqueueVcard(protocol0x0202.getId().toString(), protocol0x0202.getMessage());
                        SharedPrefs.saveString(BaseApplication.getInstance(), "userId", protocol0x0202.getId().toString());
                    }
                    break;
                case 0x0205:
                    Protocol0x0205 protocol0x0205 = (Protocol0x0205) msg.obj;
                    activity.handleFileResponse(protocol0x0205);
                    break;
                case -40961:
                    Log.w(LoginActivity.TAG, "登陆失败");
                    // The flag is set on the first failure and never reset here, so later messages
                    // with this code or 0xFFFFFFFE show no toast until something else clears it.
                    if (!activity.loginInProgress) {
                        activity.loginInProgress = true;
                        Toast.makeText(loginActivity, "网络连接超时，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0xFF01:
                    Log.w(LoginActivity.TAG, "网络没有找到");
                    // 0xFF01 and 0xFF03 show their toast on every message, without checking the
                    // flag.
                    Toast.makeText(loginActivity, "网络没有找到，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    break;
                case 0xFF03:
                    Log.w(LoginActivity.TAG, "网络断开，心跳超时");
                    Toast.makeText(loginActivity, "网络连接超时，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    break;
                // Shares the loginInProgress guard with the -40961 case, so only one toast appears
                // between them while the flag stays true.
                case 0xFFFFFFFE:
                    if (!activity.loginInProgress) {
                        activity.loginInProgress = true;
                        Toast.makeText(loginActivity, "网络连接超时，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
