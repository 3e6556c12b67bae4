/*
 * Connects NavigationFragment1 to the local IM service and routes the service's replies to the
 * fragment's handler. While the static sFirstLoad flag is set, it also sends Protocol0x0919 and
 * Protocol0x0923 requests and then clears the flag. On disconnect it clears the service reference.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.protocol.request.Protocol0x0919;
import elink.mobile.im.protocol.request.Protocol0x0923;
import elink.mobile.im.service.IMBaseService;

class NavigationServiceConnection implements ServiceConnection {

    final NavigationFragment1 fragment;

    NavigationServiceConnection(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.imService = ((IMBaseService.LocalBinder) service).getService();
        if (fragment.imService != null) {
            fragment.imService.setHandler(fragment.handler);
            // sFirstLoad is static, so unlike NavigationFragment2's per-instance flag, the two
            // requests go out once for all NavigationFragment1 instances until something sets the
            // flag again.
            if (NavigationFragment1.sFirstLoad) {
                Protocol0x0919 req0 = new Protocol0x0919();
                fragment.imService.sendProtocol(req0);
                Protocol0x0923 req1 = new Protocol0x0923();
                fragment.imService.sendProtocol(req1);
                NavigationFragment1.sFirstLoad = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.imService = null;
    }
}
