/*
 * Envelope that EventBus emits for protocols: type is the negative code picked by the posting
 * method, extra carries its error code, and text holds the user name in the 0x0815 case.
 */
package elink.mobile.im.util;

import elink.mobile.im.protocol.BaseProtocol;

public class EventMessage {
    
    public BaseProtocol protocol;
    
    public int type;
    
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    public int extra;
    
    public String text;
    
    public String label;
    
    public String subject;
    
    public EventMessage(int type, BaseProtocol protocol) {
        this.protocol = protocol;
        this.type = type;
    }

    public EventMessage(int type, BaseProtocol protocol, int extra) {
        this.protocol = protocol;
        this.type = type;
        this.extra = extra;
    }

    public EventMessage(int type, BaseProtocol protocol, int extra, String text) {
        this.protocol = protocol;
        this.type = type;
        this.extra = extra;
        this.text = text;
    }

}
