/*
 * Writes a text protocol through a DummySession chain in which FragmentFilter splits it and
 * CodecFilter frames each piece, records the bytes at the head, then feeds the frames back out of
 * order until one ChunkInfo comes up. Writes pass fragment, codec, then wire; reads pass wire,
 * codec, fragment, then up.
 */
package elink.mobile.im.net.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.junit.Test;

import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.protocol.request.Protocol0x020C;

/** A protocol written through FragmentFilter and CodecFilter, then read back through both. */
public class FragmentFilterTest {
    private final List<byte[]> wire = new ArrayList<byte[]>();
    private final List<Object> received = new ArrayList<Object>();

    @Test
    public void payloadOver1000BytesIsSplitAndJoined() {
        DummySession session = new DummySession();
        session.getFilterChain().addLast("codec", new CodecFilter());
        session.getFilterChain().addLast("fragment", new FragmentFilter());
        // Added first, so it sits nearest the head and sees each write only after CodecFilter has
        // turned it into bytes.
        session.getFilterChain().addFirst("wire", new IoFilterAdapter() {
            @Override
            public void filterWrite(NextFilter next, IoSession s, WriteRequest request) {
                // The duplicate leaves the real buffer's position alone for the filters after this
                // one; empty buffers are not recorded.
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
                // Not calling next stops the message here.
                received.add(message);
            }
        });
        StringBuilder text = new StringBuilder();
        // Letters a to z in turn give 2500 one-byte characters, which split into 1000 + 1000 + 500
        // payload bytes.
        for (int i = 0; i < 2500; i++)
            text.append((char) ('a' + i % 26));
        Protocol0x020C protocol = new Protocol0x020C();
        protocol.setText(text.toString());

        session.write(protocol);

        // three frames of 1000, 1000 and 500 payload bytes, one message sequence, own packet ids
        assertEquals(3, wire.size());
        int[] sizes = { 1000, 1000, 500 };
        for (int i = 0; i < 3; i++) {
            // The 17-byte header before the payload is little-endian: type at offset 1, the
            // frame's own id at 3, the flag byte at 7, the message sequence at 8, the frame count
            // at 10 and the frame index at 12.
            ByteBuffer f = ByteBuffer.wrap(wire.get(i)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(17 + sizes[i], wire.get(i).length);
            assertEquals(0x020C, f.getShort(1));
            assertEquals((byte) 0xFF, f.get(7));
            assertEquals(protocol.getHeader().getSequence(), f.getShort(8) & 0xFFFF);
            assertEquals(3, f.getShort(10));
            assertEquals(i, f.getShort(12));
            if (i > 0)
                assertNotEquals(ByteBuffer.wrap(wire.get(i - 1)).order(ByteOrder.LITTLE_ENDIAN).getInt(3), f.getInt(3));
        }
        // kept for ResendFilter under the message sequence
        assertSame(protocol, ((Map) session.getAttribute(FragmentFilter.sendProtocolKey)).get(protocol.getHeader().getSequence()));

        // Arrival order is 2, 0, 1: after frames 2 and 0 nothing is passed up, and only frame 1,
        // the last one missing, releases the joined message.
        for (int i : new int[] { 2, 0, 1 }) {
            session.getFilterChain().fireMessageReceived(IoBuffer.wrap(wire.get(i)));
            assertEquals(i == 1 ? 1 : 0, received.size());
        }
        ChunkInfo chunk = (ChunkInfo) received.get(0);
        assertEquals(0x020C, chunk.getCommand());
        // The text is ASCII, so the default charset yields exactly the bytes that were split.
        assertArrayEquals(text.toString().getBytes(), chunk.getPayload());
    }
}
