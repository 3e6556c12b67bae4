/*
 * Turns the DownloadTask given to the constructor into a command 0x0913 body. The body holds a
 * zero byte, the event id as a UUID, the title and content each behind a one-byte length, start
 * and end in whole seconds, a reminder offset and a run of fixed bytes. getEventId must hold text
 * UUID.fromString accepts, or encode throws IllegalArgumentException.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0913 extends BaseProtocol {

    private DownloadTask task;

    public Protocol0x0913(DownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x0913);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        buffer.put((byte)0);
        buffer.putLong(UUID.fromString(task.getEventId()).getMostSignificantBits());
        buffer.putLong(UUID.fromString(task.getEventId()).getLeastSignificantBits());
        // A null title or content is written as a zero length with no bytes after it.
        String id = task.getTitle() == null ? "" : task.getTitle();
        byte[] s = id.getBytes();
        buffer.put((byte)s.length);
        buffer.put(s);
        String name = task.getContent() == null ? "" : task.getContent();
        s = name.getBytes();
        buffer.put((byte)s.length);
        buffer.put(s);
        // Millisecond times are divided by 1000 and narrowed to int, so fractions of a second
        // drop: 90,500 ms becomes 90.
        buffer.putInt((int)(task.getStartDate() / 1000));
        buffer.putInt((int)(task.getEndDate() / 1000));
        buffer.put((byte)1);
        buffer.put((byte)1);
        if (task.getRemind() <= 0) {
            buffer.putShort((short) 0);
            buffer.put((byte) 10);
        } else {
            // The difference in seconds splits into hours and leftover minutes: 5,400,000 ms is
            // 5400 s, written as 1 hour and 30 minutes. A remind of 0 or less takes the branch
            // above and writes 0 hours and 10 minutes.
            long second = (task.getStartDate() - task.getRemind()) / 1000;
            buffer.putShort((short) (second / 3600));
            buffer.put((byte) (second % 3600 / 60));
        }
        buffer.put((byte)0);
        buffer.putShort((short)10);
        buffer.put((byte)3);
        buffer.putShort((short)10);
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
