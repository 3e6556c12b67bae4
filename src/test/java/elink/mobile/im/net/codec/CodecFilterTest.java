/*
 * Tests CodecFilter on a MINA DummySession whose chain runs "wire", then "codec", then "up".
 * Writing a PacketHeader sends it through the codec, and the wire filter copies each non-empty
 * outgoing buffer into wire. read fires a byte range in at the chain head, so it passes the codec
 * and lands in received. The tests check that a frame round-trips field by field, that frames
 * split or joined across reads each decode once, and that a frame with a changed last byte is
 * dropped and closes the session.
 */
package elink.mobile.im.net.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elink.mobile.im.net.packet.PacketHeader;

/** Frames through CodecFilter on a MINA session: written by PacketHeader, read back by parsePacket. */
@RunWith(RobolectricTestRunner.class) // the bad-trailer path logs through android.util.Log
public class CodecFilterTest {
    private DummySession session;
    /**
     * The bytes of each non-empty buffer that reached the transport, in write order.
     */
    private final List<byte[]> wire = new ArrayList<byte[]>();
    /**
     * Every message the codec passed up, in the order it was decoded.
     */
    private final List<Object> received = new ArrayList<Object>();

    @Before
    public void setUp() {
        session = new DummySession();
        session.getFilterChain().addLast("codec", new CodecFilter());
        session.getFilterChain().addFirst("wire", new IoFilterAdapter() {
            @Override
            public void filterWrite(NextFilter next, IoSession s, WriteRequest request) {
                // Reads from a duplicate so that the buffer passed on keeps its own position and
                // its remaining bytes.
                IoBuffer b = ((IoBuffer) request.getMessage()).duplicate();
                if (b.hasRemaining()) {
                    byte[] bytes = new byte[b.remaining()];
                    b.get(bytes);
                    wire.add(bytes);
                }
                next.filterWrite(s, request);
            }
        });
        session.getFilterChain().addLast("up", new IoFilterAdapter() {
            @Override
            public void messageReceived(NextFilter next, IoSession s, Object message) {
                // Records the message; as the last filter it has nothing to hand on to.
                received.add(message);
            }
        });
    }

    /**
     * The last three arguments go into channel, sequence and status, with flags fixed at 0xFF.
     * Returning the newest wire entry relies on the write having passed the wire filter before
     * session.write returns.
     */
    private byte[] written(int type, int packetId, int channel, int count, int index, String body) {
        PacketHeader ph = new PacketHeader();
        ph.setType(type);
        ph.setSessionId(packetId);
        ph.setFlags(0xFF);
        ph.setChannel(channel);
        ph.setSequence(count);
        ph.setStatus(index);
        ph.setBody(body.getBytes());
        session.write(ph);
        return wire.get(wire.size() - 1);
    }

    private void read(byte[] bytes, int from, int to) {
        // Copies bytes [from, to) into a new buffer and flips it so the codec reads from its
        // start.
        IoBuffer b = IoBuffer.allocate(to - from);
        b.put(bytes, from, to - from).flip();
        session.getFilterChain().fireMessageReceived(b);
    }

    @Test
    public void writtenFrameIsReadBackWhole() {
        byte[] frame = written(0x0848, 123456, 42, 3, 2, "hello");
        // The frame is 17 bytes longer than its body: 17 + 5 = 22.
        assertEquals(17 + 5, frame.length);
        read(frame, 0, frame.length);

        assertEquals(1, received.size());
        PacketHeader ph = (PacketHeader) received.get(0);
        assertEquals(0x0848, ph.getType());
        assertEquals(123456, ph.getSessionId());
        assertEquals(0xFF, ph.getFlags());
        assertEquals(42, ph.getChannel());
        assertEquals(3, ph.getSequence());
        assertEquals(2, ph.getStatus());
        assertArrayEquals("hello".getBytes(), ph.getBody());
    }

    @Test
    public void framesSplitOrJoinedAcrossReadsAreEachReadOnce() throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(written(0x0201, 1, 7, 1, 0, "first frame"));
        all.write(written(0x0202, 2, 8, 1, 0, ""));
        all.write(written(0x0203, 3, 9, 1, 0, "third"));
        byte[] bytes = all.toByteArray();
        // a partial header; the rest of frame 1, all of frame 2 and the start of frame 3; the rest
        read(bytes, 0, 10);
        assertEquals(0, received.size());
        read(bytes, 10, bytes.length - 4);
        assertEquals(2, received.size());
        read(bytes, bytes.length - 4, bytes.length);

        assertEquals(3, received.size());
        assertArrayEquals("first frame".getBytes(), ((PacketHeader) received.get(0)).getBody());
        assertEquals(0, ((PacketHeader) received.get(1)).getBody().length);
        assertEquals(8, ((PacketHeader) received.get(1)).getChannel());
        assertEquals(0x0203, ((PacketHeader) received.get(2)).getType());
        assertArrayEquals("third".getBytes(), ((PacketHeader) received.get(2)).getBody());
    }

    @Test
    public void badTrailerClosesTheSession() {
        byte[] frame = written(0x0848, 5, 1, 1, 0, "x");
        // Overwrites the frame's last byte; the frame must then be discarded rather than passed
        // up, and the session must be closing.
        frame[frame.length - 1] = 0x00;
        read(frame, 0, frame.length);

        assertEquals(0, received.size());
        assertTrue(session.isClosing());
    }
}
