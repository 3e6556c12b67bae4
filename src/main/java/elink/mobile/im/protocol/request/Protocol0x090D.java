/*
 * Builds a command 0x090D packet with the flag set and an empty body, since the request carries no
 * fields; parse returns false without reading input.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

public class Protocol0x090D extends BaseProtocol {

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x090D);
        bytes.setFlag(true);
        bytes.setBody(new byte[0]);

        return bytes;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
