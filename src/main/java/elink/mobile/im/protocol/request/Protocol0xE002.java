/*
 * Serializes the Protocol0x0847 record supplied through setRecord into a command 0xE002 body. In
 * order it writes a zero byte, the record UUID, mode, the extras map as key/value byte pairs, the
 * peer UUID, the type with bit value 4 forced on, state, a four-byte sequence, and flags. Then
 * comes a title behind a one-byte length, and last the body text with no length, running to the
 * end.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.Map;
import java.util.Set;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xE002 extends BaseProtocol {

    private Protocol0x0847 record;

    public Protocol0x0847 getRecord() {
        return record;
    }

    public void setRecord(Protocol0x0847 record) {
        this.record = record;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0xE002);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        buffer.put((byte) 0);
        buffer.putLong(record.getRecordId().getMostSignificantBits());
        buffer.putLong(record.getRecordId().getLeastSignificantBits());
        buffer.put(record.getMode());
        // Pairs go out back to back with no count in front, so an empty map adds no bytes and two
        // entries add four.
        Set<Map.Entry<Byte, Byte>> kvs = record.getExtras().entrySet();
        if (kvs != null && kvs.size() > 0) {
            for (Map.Entry<Byte, Byte> kv : kvs) {
                buffer.put(kv.getKey());
                buffer.put(kv.getValue());
            }
        }
        buffer.putLong(record.getPeerId().getMostSignificantBits());
        buffer.putLong(record.getPeerId().getLeastSignificantBits());
        int version = record.getType();
        // OR with 4 sets that bit whatever the type held: type 1 becomes 5, while type 4 or 5 is
        // written unchanged.
        version |= 4;
        buffer.put((byte) version);
        buffer.put(record.getState());
        buffer.putInt(record.getSequence());
        buffer.put(record.getFlags());
        String portrait = record.getTitle() == null ? "" : record.getTitle();
        buffer.put((byte) (portrait.getBytes().length));
        buffer.put(portrait.getBytes());
        String localPath = record.getBody() == null ? "" : record.getBody();
        buffer.put(localPath.getBytes());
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
