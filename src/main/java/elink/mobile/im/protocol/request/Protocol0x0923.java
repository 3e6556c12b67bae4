/*
 * Builds a command 0x0923 packet with the flag false and a body of a single zero byte, the same
 * shape as the 0x0919 request with only the command differing; parse returns false.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0923 extends BaseProtocol {

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x0923);
        bytes.setFlag(false);
        IoBuffer buffer = newBuffer();
        buffer.put((byte)0);
        buffer.flip();
        byte[] body = new byte[buffer.limit()];
        buffer.get(body);
        buffer.free();
        bytes.setBody(body);

        return bytes;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }
}
