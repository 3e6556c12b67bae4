/*
 * Connects SearchEmployee4TogetherActivity to the IM service. When bound, it stores the service
 * from the LocalBinder and sets the service's handler to the activity's handler, which processes
 * add and search replies. When unbound, it nulls the activity's service field.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class SearchTogetherServiceConnection implements ServiceConnection
{
    final SearchEmployee4TogetherActivity host;

    SearchTogetherServiceConnection(SearchEmployee4TogetherActivity activity)
    {
        this.host = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        host.service = ((IMBaseService.LocalBinder)binder).getService();
        if(host.service != null)
            host.service.setHandler(host.handler);

    }

    public void onServiceDisconnected(ComponentName name)
    {
        host.service = null;
    }
}
