/*
 * Feeds the same frame with flags 0xFF into ResendFilter twice on a DummySession. Each arrival
 * must produce an acknowledgement written back down the chain, while only the first is passed on.
 * The acks are caught at the head of the chain and counted by polling.
 */
package elink.mobile.im.net.codec;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.junit.After;
import org.junit.Test;

import elink.mobile.im.net.packet.PacketHeader;

/** Incoming frames flagged 0xFF through ResendFilter: each is acked, a repeat goes no further. */
public class ResendFilterTest {
    /**
     * Headers written toward the socket; no codec is in this chain, so writes stay PacketHeader
     * objects.
     */
    private final List<PacketHeader> wire = new CopyOnWriteArrayList<PacketHeader>();
    private final List<Object> received = new CopyOnWriteArrayList<Object>();
    /**
     * Kept so tearDown can destroy the filter the test built.
     */
    private ResendFilter filter;

    @After
    public void tearDown() {
        filter.destroy();
    }

    /**
     * Flags 0xFF mark a frame the receiver must acknowledge; the session id 555, channel 9 and
     * sequence 1 are what the ack has to echo back.
     */
    private PacketHeader frame() {
        PacketHeader ph = new PacketHeader();
        ph.setType(0x0848);
        ph.setSessionId(555);
        ph.setFlags(0xFF);
        ph.setChannel(9);
        ph.setSequence(1);
        ph.setBody(new byte[] { 1, 2, 3 });
        return ph;
    }

    /**
     * Polls up to 200 times 10 ms, about 2 s, then asserts the exact count, so a missing ack and
     * an extra ack both fail.
     */
    private void awaitAcks(int n) throws InterruptedException {
        for (int i = 0; i < 200 && wire.size() < n; i++)
            Thread.sleep(10);
        assertEquals(n, wire.size());
    }

    @Test
    public void flaggedFrameIsAckedAndItsRepeatDropped() throws Exception {
        DummySession session = new DummySession();
        filter = new ResendFilter(session.getService(), null);
        session.getFilterChain().addLast("resend", filter);
        session.getFilterChain().addFirst("wire", new IoFilterAdapter() {
            @Override
            public void filterWrite(NextFilter next, IoSession s, WriteRequest request) {
                wire.add((PacketHeader) request.getMessage());
                next.filterWrite(s, request);
            }
        });
        session.getFilterChain().addLast("up", new IoFilterAdapter() {
            @Override
            public void messageReceived(NextFilter next, IoSession s, Object message) {
                received.add(message);
            }
        });

        session.getFilterChain().fireMessageReceived(frame());
        awaitAcks(1);
        assertEquals(1, received.size());
        PacketHeader ack = wire.get(0);
        assertEquals(0, ack.getType());
        assertEquals(555, ack.getSessionId());
        assertEquals(9, ack.getChannel());
        assertEquals(0, ack.getFlags());
        assertEquals(1, ack.getSequence());
        assertEquals(0, ack.getBody().length);

        // the repeat is acked again, in case the first ack was lost, but not passed up
        session.getFilterChain().fireMessageReceived(frame());
        awaitAcks(2);
        assertEquals(1, received.size());
    }
}
