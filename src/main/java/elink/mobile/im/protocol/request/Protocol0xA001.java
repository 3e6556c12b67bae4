/*
 * Builds a command 0xA001 packet from the text, count and encoding inherited from Protocol0x0001,
 * plus its own one-byte flag. The body is a two-byte text length, the text, a four-byte count, the
 * flag byte, then the encoding string's bytes with no length prefix, running to the end of the
 * body.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xA001 extends Protocol0x0001 {

    /**
     * This byte goes into the body and is separate from the boolean flag that encode sets on the
     * packet itself.
     */
    private byte flag;

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    @Override
    public ConnectionState encode() {
        if (getText() == null)
            return null;

        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0xA001);
        bytes.setFlag(true);

        IoBuffer buffer = newBuffer();
        byte[] s = getText().getBytes();
        buffer.putShort((short)s.length);
        buffer.put(s);
        buffer.putInt(getCount());
        buffer.put(getFlag());
        buffer.put(getEncoding().getBytes());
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
