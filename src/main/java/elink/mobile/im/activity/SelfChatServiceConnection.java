/*
 * Links SelfChatActivity to the IM service. On connection it routes the service's messages to the
 * activity's handler and refreshes the chat through onRefresh. If an image result is pending and
 * the shared SocketClient has no session, it also reconnects using the server address, port and
 * protocol stored in preferences, then calls TransferController.start2. Disconnection clears the
 * activity's service reference.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.control.TransferController;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

class SelfChatServiceConnection implements ServiceConnection
{
    final SelfChatActivity host;

    SelfChatServiceConnection(SelfChatActivity activity)
    {
        host = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        host.service = ((IMBaseService.LocalBinder)binder).getService();
        if(host.service != null)
        {
            host.service.setHandler(host.handler);
            // The handler is set before onRefresh, so it is already in place when the refresh
            // runs.
            host.onRefresh();
            if(host.imageResultPending)
            {
                SocketClient client = SocketClient.getInstance();
                if(client.getSession() == null)
                {
                    // The address and the port are both read with the same index 1.
                    String serverIp = PreferenceUtils.getServerIp(BaseApplication.getInstance(), 1);
                    Integer port = PreferenceUtils.getServerPort(BaseApplication.getInstance(), 1);
                    String transport = PreferenceUtils.getProtocol(BaseApplication.getInstance());
                    // The client is marked not connected before connect is called, in line with
                    // the missing session.
                    client.setConnected(false);
                    host.service.connect(serverIp, port.intValue(), transport);
                    TransferController.start2(client);
                }
            }
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        host.service = null;
    }
}
