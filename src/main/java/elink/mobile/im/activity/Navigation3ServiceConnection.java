/*
 * Keeps NavigationFragment3's imService field in step with the local IM service binding: it is set
 * from the binder on connect and cleared on disconnect. Unlike the other navigation connections,
 * it sets no handler and sends no request.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class Navigation3ServiceConnection implements ServiceConnection {

    final NavigationFragment3 fragment;

    Navigation3ServiceConnection(NavigationFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.imService = ((IMBaseService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.imService = null;
    }
}
