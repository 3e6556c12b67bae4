/*
 * Connects SearchEmployeeActivity to the IM service. On binding it takes the service from the
 * LocalBinder and points the service's handler at the activity's handler, where search replies are
 * handled. On disconnection the activity's service reference is cleared.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class SearchEmployeeServiceConnection
    implements ServiceConnection
{

    final SearchEmployeeActivity host;

    SearchEmployeeServiceConnection(SearchEmployeeActivity searchemployeeactivity)
    {
        host  = searchemployeeactivity;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        host.service = ((IMBaseService.LocalBinder)binder).getService();
        if(host.service != null)
            host.service.setHandler(host.handler);
        
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        host.service = null;
    }
}
