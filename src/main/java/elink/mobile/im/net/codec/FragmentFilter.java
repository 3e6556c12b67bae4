/*
 * Splits outgoing messages into numbered fragments and joins incoming fragments back into whole
 * messages. On write, a BaseProtocol is encoded into a ConnectionState and given a sequence. When
 * it needs an acknowledgement it is remembered in the session's sendProtocolKey map, which
 * ResendFilter reads and clears. The data is then cut into 1000- or 2000-byte pieces, each sent as
 * a PacketHeader carrying the sequence as its channel, followed by an EndMarkerRequest. On read,
 * PacketHeaders are grouped per session by protocol id and channel in FragmentBuffers and
 * delivered upward as a ChunkInfo once every index has arrived.
 */
package elink.mobile.im.net.codec;

import java.net.SocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.net.packet.PacketHeader;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.write.WriteRequestWrapper;

public class FragmentFilter extends IoFilterAdapter
{
    /**
     * Public because ResendFilter reads and clears the same map of sequence number to
     * unacknowledged BaseProtocol.
     */
    public static final AttributeKey sendProtocolKey = new AttributeKey(FragmentFilter.class, "sendProtocol");
    /**
     * Keys the per-session map of protocol id to a map of channel to FragmentBuffer.
     */
    private final AttributeKey contextKey = new AttributeKey(getClass(), "context");
    private final int fragmentSize = 1000;
    private final int largeFragmentSize = 2000;
    private final int retryLimit = 5;
    private final int protocolVersion = 1;

    public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession session)
    {
        session.removeAttribute(this.contextKey);
        nextFilter.sessionClosed(session);
    }

    public void messageReceived(IoFilter.NextFilter nextFilter, IoSession session, Object message)
    {
        if (!(message instanceof PacketHeader))
        {
            nextFilter.messageReceived(session, message);
            return;
        }
        PacketHeader ph = (PacketHeader) message;
        // A single-fragment packet skips buffering and is converted straight into a ChunkInfo; the
        // channel field holds the sender's sequence.
        if (ph.getFragmentCount() == 1)
        {
            ChunkInfo chunk = new ChunkInfo();
            chunk.setProtocolId(ph.getProtocolId());
            chunk.setPacketId(ph.getPacketId());
            chunk.setSequence(ph.getChannel());
            chunk.setPayload(ph.getPayload());
            nextFilter.messageReceived(session, chunk);
        } else
        {
            // Two-level lookup: the protocol id selects a map, and the channel selects the message
            // being assembled.
            ConcurrentHashMap bufferMap = getFragmentMap(session);
            ConcurrentHashMap buffer = (ConcurrentHashMap) bufferMap.get(ph.getProtocolId());
            if (buffer == null)
            {
                buffer = new ConcurrentHashMap();
                bufferMap.put(ph.getProtocolId(), buffer);
            }
            FragmentBuffer fb = (FragmentBuffer) buffer.get(ph.getChannel());
            // A fragment announcing a different total than the stored buffer starts a fresh
            // buffer, discarding earlier pieces under that channel. A count of 0 also lands here:
            // FragmentBuffer(0) reports complete at once and assembles an empty payload.
            if ((fb == null) || (fb.getTotalCount() != ph.getFragmentCount()))
            {
                fb = new FragmentBuffer(ph.getFragmentCount());
                buffer.put(ph.getChannel(), fb);
            }
            fb.addFragment(ph.getFragmentIndex(), ph.getPayload());
            if (fb.isComplete())
            {
                // The buffer is removed before delivery so a repeat of the same fragments starts a
                // new message; the chunk's packet id is that of the fragment that completed it.
                buffer.remove(ph.getChannel());
                ChunkInfo chunk = new ChunkInfo();
                chunk.setProtocolId(ph.getProtocolId());
                chunk.setPacketId(ph.getPacketId());
                chunk.setSequence(ph.getChannel());
                chunk.setPayload(fb.assemble());
                nextFilter.messageReceived(session, chunk);
            }
            // discard partial messages not updated for more than 30 seconds
            Iterator iterator = buffer.keySet().iterator();
            while (iterator.hasNext())
            {
                Integer key = (Integer) iterator.next();
                fb = (FragmentBuffer) buffer.get(key.intValue());
                // lastUpdated is 0 for a buffer that never accepted a fragment, for example when
                // its first index was out of range, so such a buffer is removed in the same call.
                // Only the current protocol id's map is swept.
                if ((fb == null) || (System.currentTimeMillis() - fb.getLastUpdated() <= 30000L))
                    continue;
                buffer.remove(key);
            }
        }
    }

    /**
     * Fragment requests raise no messageSent of their own; the caller sees one event, for its
     * original request, when the end marker is sent.
     */
    public void messageSent(IoFilter.NextFilter nextFilter, IoSession session, WriteRequest request)
    {
        if (!(request instanceof FragmentWriteRequest))
        {
            if ((request instanceof EndMarkerRequest))
                nextFilter.messageSent(session, ((EndMarkerRequest) request).getParentRequest());
            else
                nextFilter.messageSent(session, request);
        }
    }

    /**
     * Accepts a ready ConnectionState or a BaseProtocol to encode; other messages go straight on.
     * Each message becomes count fragment requests plus one end marker, all sharing the caller's
     * future.
     */
    public void filterWrite(IoFilter.NextFilter nextFilter, IoSession session, WriteRequest writeRequest)
            throws InterruptedException
    {
        ConnectionState cs = null;
        Object message = writeRequest.getMessage();
        if (message instanceof ConnectionState)
        {
            cs = (ConnectionState) message;
        } else if ((message instanceof BaseProtocol))
        {
            BaseProtocol protocol = (BaseProtocol) message;
            cs = protocol.encode();
            // The header's ack flag mirrors needsAck. A sequence of 0 means none was assigned yet,
            // so a fresh one is drawn.
            protocol.getHeader().setAckFlag(cs.needsAck() ? 255 : 0);
            protocol.getHeader().setProtocolId(cs.getProtocolId());
            if (cs.getSequence() == 0)
                cs.setSequence(BaseProtocol.nextSequence());
            protocol.getHeader().setSequence(cs.getSequence());
            // Only acknowledged sends are remembered, keyed by sequence, so a later
            // acknowledgement or give-up in ResendFilter can find the protocol.
            if (protocol.getHeader().getAckFlag() == 255)
            {
                Map protocolMap = (Map) session.getAttribute(sendProtocolKey);
                if (protocolMap == null)
                {
                    Map newMap = new ConcurrentHashMap();
                    // setAttributeIfAbsent returns the map another thread stored first, or null
                    // when newMap was installed; either way the protocol goes into the map the
                    // session actually holds.
                    protocolMap = (Map) session.setAttributeIfAbsent(sendProtocolKey, newMap);
                    if (protocolMap == null)
                        protocolMap = newMap;
                    protocolMap.put(protocol.getHeader().getSequence(), protocol);
                } else
                {
                    protocolMap.put(protocol.getHeader().getSequence(), protocol);
                }
            }
        } else
        {
            nextFilter.filterWrite(session, writeRequest);
            return;
        }
        byte[] payload = cs.getData();
        // Ceiling of length over 1000: 2500 bytes give 2 + 1 = 3 fragments of 1000, 1000 and 500.
        // Empty data gives 0, raised to 1, so one empty fragment is still sent.
        int count = payload.length / 1000 + (payload.length % 1000 == 0 ? 0 : 1);
        if ((count == 0) || (!cs.useSmallFragments()))
            count = 1;
        // Without small fragments the 2000-byte size applies, with a floor of 1: 2500 bytes give 2
        // fragments of 2000 and 500.
        if (!cs.useSmallFragments())
            count = Math.max(1, payload.length / largeFragmentSize + (payload.length % largeFragmentSize == 0 ? 0 : 1));
        int serviceType = cs.needsAck() ? 255 : 0;
        int sequence = cs.getSequence();
        int extra = cs.getProtocolId();
        for (int i = 0; i < count; i++)
        {
            PacketHeader ph = new PacketHeader();
            ph.setFragmentCount(count);
            ph.setAckFlag(serviceType);
            ph.setFragmentIndex(i);
            ph.setProtocolId(extra);
            ph.setChannel(sequence);
            // The last slice takes whatever is left, so the slice lengths add up to the payload
            // length.
            if (count == 1)
            {
                ph.setPayload(payload);
            } else if (cs.useSmallFragments())
            {
                byte[] buffer = new byte[i == count - 1 ? payload.length - i * 1000 : 1000];
                System.arraycopy(payload, i * 1000, buffer, 0, buffer.length);
                ph.setPayload(buffer);
            } else if (!cs.useSmallFragments())
            {
                byte[] buffer = new byte[i == count - 1 ? payload.length - i * largeFragmentSize : largeFragmentSize];
                System.arraycopy(payload, i * largeFragmentSize, buffer, 0, buffer.length);
                ph.setPayload(buffer);
            }
            nextFilter.filterWrite(session,
                    new FragmentWriteRequest(ph, writeRequest.getFuture(), writeRequest.getDestination()));
            if ((count > 1) && (count % 5 == 0))
                TimeUnit.MILLISECONDS.sleep(1L);
        }
        // Written after all fragments so that its sent event, mapped back by messageSent, reports
        // the whole message as sent.
        nextFilter.filterWrite(session, new EndMarkerRequest(writeRequest));
    }

    public ConcurrentHashMap getFragmentMap(IoSession session)
    {
        // Created lazily on the first multi-fragment packet and removed in sessionClosed.
        ConcurrentHashMap fragmentMap = (ConcurrentHashMap) session.getAttribute(this.contextKey);
        if (fragmentMap == null)
        {
            fragmentMap = new ConcurrentHashMap();
            session.setAttribute(this.contextKey, fragmentMap);
        }
        return fragmentMap;
    }

    private static class FragmentWriteRequest extends DefaultWriteRequest
    {
        private FragmentWriteRequest(Object message, WriteFuture future, SocketAddress destination)
        {
            super(message, future, destination);
        }
    }

    private static class EndMarkerRequest extends WriteRequestWrapper
    {
        private static final IoBuffer EMPTY_BUFFER = IoBuffer.wrap(new byte[0]);

        public Object getMessage()
        {
            return EMPTY_BUFFER;
        }

        private EndMarkerRequest(WriteRequest request)
        {
            super(request);
        }
    }

    /**
     * Collects the fragments of one message by index. Indexes outside 0..totalCount-1 and null
     * payloads are ignored, and a repeated index overwrites the earlier piece, so the map size
     * equals totalCount only once every index is present.
     */
    private static class FragmentBuffer
    {
        private static final IoBuffer SHARED_BUFFER = IoBuffer.allocate(1024).setAutoExpand(true);
        private int totalCount;
        /**
         * Time of the last accepted fragment; it stays 0 until one is accepted, which the stale
         * sweep treats as expired.
         */
        private long lastUpdated;
        private final ConcurrentHashMap<Integer, byte[]> fragments = new ConcurrentHashMap<Integer, byte[]>();

        public FragmentBuffer(int totalCount)
        {
            this.totalCount = totalCount;
        }

        public int getTotalCount()
        {
            return this.totalCount;
        }

        public long getLastUpdated()
        {
            return this.lastUpdated;
        }

        public void addFragment(int index, byte[] payload)
        {
            if ((index >= this.totalCount) || (index < 0))
                return;
            if (payload == null)
                return;
            this.fragments.put(index, payload);
            this.lastUpdated = System.currentTimeMillis();
        }

        public boolean isComplete()
        {
            return this.fragments.size() == this.totalCount;
        }

        /**
         * Concatenates the fragments in index order. It is called only after isComplete, so every
         * lookup below finds a piece.
         */
        public byte[] assemble()
        {
            // One auto-expanding buffer is shared by all instances, hence the lock. The result is
            // copied into a new array so the buffer can be cleared and reused by the next call.
            synchronized (SHARED_BUFFER)
            {
                SHARED_BUFFER.clear();
                int length = this.totalCount;
                for (int i = 0; i < length; i++)
                {
                    byte[] fragment = this.fragments.get(i);
                    SHARED_BUFFER.put(fragment);
                }
                SHARED_BUFFER.flip();
                byte[] data = new byte[SHARED_BUFFER.limit()];
                SHARED_BUFFER.get(data);
                return data;
            }
        }
    }

}
