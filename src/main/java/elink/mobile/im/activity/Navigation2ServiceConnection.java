/*
 * Connects NavigationFragment2 to the local IM service. On connect it stores the service and
 * routes the service's replies to the fragment's handler, and on the first connect only it sends a
 * Protocol0x0919 request. On disconnect it clears the reference.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.protocol.request.Protocol0x0919;
import elink.mobile.im.service.IMBaseService;

class Navigation2ServiceConnection implements ServiceConnection {

    final NavigationFragment2 fragment;

    Navigation2ServiceConnection(NavigationFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.imService = ((IMBaseService.LocalBinder) service).getService();
        if (fragment.imService != null) {
            fragment.imService.setHandler(fragment.handler);
            if (fragment.isFirstLoad) {
                Protocol0x0919 req0 = new Protocol0x0919();
                fragment.imService.sendProtocol(req0);
                // Clearing the per-instance flag keeps later reconnects of this fragment from
                // sending the request again.
                fragment.isFirstLoad = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.imService = null;
    }
}
