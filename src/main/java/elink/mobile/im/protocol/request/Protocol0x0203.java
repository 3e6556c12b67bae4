/*
 * Keeps the UUID field it inherits from Protocol0x0210 but sends it under command 0x0203. The body
 * has the same 16-byte layout, and encode returns null when no UUID is set.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 加入讨论组
 * 
 */
public class Protocol0x0203 extends Protocol0x0210 {

    /** setUuid under the name the organization screen calls */
    public void setUserId(java.util.UUID userId) {
        setUuid(userId);
    }

    @Override
    public ConnectionState encode() {
        if (getUuid() == null) return null;

        ConnectionState req = new ConnectionState();
        req.setCommand(0x0203);
        req.setRequest(true);
        IoBuffer b = this.newBuffer();
        // The most significant long goes first, then the least significant one, each
        // little-endian, for 16 bytes in total.
        b.putLong(getUuid().getMostSignificantBits());
        b.putLong(getUuid().getLeastSignificantBits());

        b.flip();

        byte[] temp = new byte[b.limit()];
        b.get(temp);
        b.free();

        req.setBody(temp);
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
