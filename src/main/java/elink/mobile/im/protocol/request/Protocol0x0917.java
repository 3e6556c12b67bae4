/*
 * Builds a command 0x0917 packet with the flag set and an empty body, produced by flipping a
 * buffer nothing was written to.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0917 extends BaseProtocol {

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x0917);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        // With nothing written, flip leaves a limit of 0, so body is a zero-length array, the same
        // result 0x090D gets from new byte[0].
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
