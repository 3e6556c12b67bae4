/*
 * Receives protocol events for the contacts screen. Each non-null payload goes to the fragment
 * handler for its type code: file download, group list, status update or employee info. Other type
 * codes are ignored. Exceptions during handling are caught and printed so the subscription keeps
 * running.
 */
package elink.mobile.im.activity;

import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.protocol.response.Protocol0x0209;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0211;
import elink.mobile.im.util.ProtocolEvent;

// 联系人页面的协议事件回调，按协议号分发到对应的处理方法
class LinkmanMessageCallback implements rx.functions.Action1 {

    final LinkmanFragment fragment;

    LinkmanMessageCallback(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object arg) {
        // The argument must be a ProtocolEvent, since any other type throws ClassCastException
        // here, outside the try block.
        ProtocolEvent event = (ProtocolEvent) arg;
        dispatch(event);
    }

    public void dispatch(ProtocolEvent event) {
        try {
            switch (event.type) {
                case 0x0205:
                    // A type code whose payload is of another class throws inside the try, and the
                    // error is only printed.
                    Protocol0x0205 protocol0x0205 = (Protocol0x0205) event.protocol;
                    if (protocol0x0205 != null) {
                        fragment.handleFileDownload(protocol0x0205);
                    }
                    break;
                case 0x0209:
                    Protocol0x0209 protocol0x0209 = (Protocol0x0209) event.protocol;
                    if (protocol0x0209 != null) {
                        fragment.handleGroupList(protocol0x0209);
                    }
                    break;
                case 0x020F:
                    Protocol0x020F protocol0x020F = (Protocol0x020F) event.protocol;
                    if (protocol0x020F != null) {
                        fragment.handleStatusUpdate(protocol0x020F);
                    }
                    break;
                case 0x0211:
                    Protocol0x0211 protocol0x0211 = (Protocol0x0211) event.protocol;
                    if (protocol0x0211 != null) {
                        fragment.handleEmployeeInfo(protocol0x0211);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
