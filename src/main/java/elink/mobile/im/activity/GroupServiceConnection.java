/*
 * Keeps the group management screen's service field in step with the binding to IMBaseService: the
 * field is set when the bind completes and cleared on disconnect.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

// Activity 与 IMBaseService 之间的服务连接回调，绑定成功后获取服务实例
class GroupServiceConnection implements ServiceConnection{

    final GroupManageActivity activity;

    GroupServiceConnection(GroupManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.service = ((IMBaseService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Once this is cleared, code that sends through activity.service must check it for null
        // first.
        activity.service = null;
    }
}
