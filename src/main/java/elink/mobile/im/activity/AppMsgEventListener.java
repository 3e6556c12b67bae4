/*
 * Receives protocol events as an RxJava action. For a type 2341 event whose sender matches the
 * activity's appId, it builds a FileRecord and puts it at the top of the activity's message list.
 * It then marks that app's pushes read in the message store and queues an adapter refresh on the
 * UI thread. Other event types fall through and are ignored.
 */
package elink.mobile.im.activity;

import elink.mobile.im.entity.FileRecord;
import elink.mobile.im.protocol.response.Protocol0x0925;
import elink.mobile.im.util.ProtocolEvent;

class AppMsgEventListener implements rx.functions.Action1 {

    final AppMsgActivity activity;

    AppMsgEventListener(AppMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object event) {
        // The cast assumes every emitted object is a ProtocolEvent; any other type throws
        // ClassCastException here.
        handleEvent((ProtocolEvent) event);
    }

    public void handleEvent(ProtocolEvent event) {
        switch (event.type) {
            case 2341:
                Protocol0x0925 protocol = (Protocol0x0925) event.protocol;
                // Only messages for the app shown in this activity are added
                if (activity.appId.equals(protocol.getFromId())) {
                    FileRecord message = new FileRecord();
                    message.setAppId(protocol.getFromId());
                    // The protocol's toId is stored as the record's title.
                    message.setTitle(protocol.getToId());
                    message.setContent(protocol.getContent());
                    message.setPushtime(protocol.getSendTime());

                    // Index 0 keeps the newest message first in the list.
                    activity.messages.add(0, message);

                    activity.messageDb.markAppPushRead(protocol.getFromId());
                    // AppMsgActivity delivers the event on the UI thread, which alone reads and
                    // changes the list.
                    activity.runOnUiThread(new AdapterRefreshRunnable(this));
                }
                break;
            default:
                break;
        }
    }
}
