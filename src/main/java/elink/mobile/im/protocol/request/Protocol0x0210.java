/*
 * Holds a UUID and encodes it as a 16-byte body for command 0x0210. Protocol0x0203 and
 * Protocol0x021C extend this class; they reuse the field through getUuid and setUuid and encode
 * under their own commands.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 请求好友信息
 * 
 */
public class Protocol0x0210 extends BaseProtocol {
    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState req = new ConnectionState();
        req.setCommand(0x0210);
        req.setRequest(true);
        IoBuffer b = this.newBuffer();
        // uuid is dereferenced here, so setUuid must be called before encode.
        b.putLong(uuid.getMostSignificantBits());
        b.putLong(uuid.getLeastSignificantBits());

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
