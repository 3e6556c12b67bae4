/*
 * Holder pairing a type code with a protocol; the constructor leaves bundle null for callers to
 * fill.
 */
package elink.mobile.im.util;

import android.os.Bundle;

import elink.mobile.im.protocol.BaseProtocol;

public class ProtocolEvent {
    public int type;
    public BaseProtocol protocol;
    public Bundle bundle;
    public ProtocolEvent(int _type, BaseProtocol _protocol){
        super();
        this.type = _type;
        this.protocol = _protocol;
    }
}
