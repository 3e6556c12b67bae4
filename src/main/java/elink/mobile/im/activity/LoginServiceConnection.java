/*
 * Wires the login screen to IMBaseService once the bind completes. It fetches the shared data
 * store, takes the service from the local binder and registers the screen's handler with it.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.service.IMBaseService;

// 绑定 IMBaseService 后获取数据存储和服务实例，并把 handler 交给服务
class LoginServiceConnection implements ServiceConnection {

    final LoginActivity activity;

    LoginServiceConnection(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.erDao = ElinkDataStore.getInstance(BaseApplication.getInstance());
        activity.IMService = ((IMBaseService.LocalBinder) service).getService();
        if (activity.IMService != null) {
            // Skipped when getService returns null, which leaves the handler unregistered.
            activity.IMService.setHandler(activity.handler);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the service is cleared. erDao stays set after a disconnect.
        activity.IMService = null;
    }
}
