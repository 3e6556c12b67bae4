/*
 * Binds the add-event screen to the IM service. On connect it unwraps the local binder into the
 * activity's imService field, and on disconnect it sets that field to null, so callers must check
 * it before use.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class AddEventServiceConnection implements ServiceConnection {
    final AddEventActivity activity;

    AddEventServiceConnection(AddEventActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.imService = ((IMBaseService.LocalBinder) binder)
                .getService();
    }

    public void onServiceDisconnected(ComponentName className) {
        activity.imService = null;
    }
}
