package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.protocol.request.Protocol0x0914;
import elink.mobile.im.service.IMBaseService;

import java.util.UUID;

class ShowEventServiceConnection implements ServiceConnection {
    final ShowEventActivity activity;

    ShowEventServiceConnection(ShowEventActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder binder) {
        activity.imService = ((IMBaseService.LocalBinder) binder).getService();
        // deleteProtocol exists only after the service is bound.
        // Without an event (none found for the dates) no delete request is built.
        if (activity.imService != null && activity.eventId != null) {
            activity.deleteProtocol = new Protocol0x0914();
            // eventId must be a UUID string; UUID.fromString throws for other text.
            UUID sessionId = UUID.fromString(activity.eventId);
            activity.deleteProtocol.setSessionId(sessionId);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.imService = null;
    }
};
