/*
 * Builds a command 0xE004 packet whose 8-byte body is start then count, each a four-byte int. The
 * constructor stamps the inherited header with type 0xFF and command id 0xE004, matching the
 * command encode sets on the packet. The body is the same start/count pair as 0x090F but without a
 * session UUID.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xE004 extends BaseProtocol {

    private int start;
    private int count;

    public Protocol0xE004() {
        super();
        header.setType(0xFF);
        header.setCommandId(0xE004);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setFlag(true);
        bytes.setCommand(0xE004);
        IoBuffer buffer = newBuffer();
        buffer.putInt(start);
        buffer.putInt(count);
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
