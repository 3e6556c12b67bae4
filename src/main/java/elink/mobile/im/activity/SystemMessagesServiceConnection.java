/*
 * When the service binds, stores it on the activity and gives it the activity's handler, so
 * SystemMessageHandler receives the messages the service posts. imService is set to null on
 * disconnect.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class SystemMessagesServiceConnection implements ServiceConnection{
    final SystemMessagesActicity activity;
    SystemMessagesServiceConnection(SystemMessagesActicity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        activity.imService = ((IMBaseService.LocalBinder) arg1).getService();
        if (activity.imService != null) { // 将handler绑定到服务的成员变量
            // activity.handler must already exist when the binding completes, or the service
            // receives null.
            activity.imService.setHandler(activity.handler);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.imService = null;
    }
};
