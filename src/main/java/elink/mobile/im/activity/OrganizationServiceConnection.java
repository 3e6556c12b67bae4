/*
 * Binds OrganizationFragment to the IM service. On connection it takes the service from the
 * LocalBinder, routes the service's messages to the fragment's handler, and loads the first
 * department. On disconnection it clears the fragment's service reference.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class OrganizationServiceConnection implements ServiceConnection
{
    final OrganizationFragment host;

    OrganizationServiceConnection(OrganizationFragment fragment)
    {
        host = fragment;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        host.imService = ((IMBaseService.LocalBinder)iBinder).getService();
        if(host.imService != null)
        {
            // The handler is installed before loadDepartment runs, so it is already in place when
            // the department load starts.
            host.imService.setHandler(host.handler);
            String userid = host.currentUserId.toString();
            // A non-empty currentDepartId on the main page wins; otherwise the current user's own id
            // is loaded.
            if(host.mainPage.currentDepartId != null && !"".equals(host.mainPage.currentDepartId))
                userid = host.mainPage.currentDepartId;
            // For example, with currentDepartId "" or null, the user's own id, converted with
            // toString, is what gets loaded.
            host.loadDepartment(userid);
        }
    }

    public void onServiceDisconnected(ComponentName componentName)
    {
        host.imService = null;
    }
}
