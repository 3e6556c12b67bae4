/*
 * Tracks packets that ask for an acknowledgement, resubmits them from a background thread, filters
 * duplicates among incoming packets and reports sends that give up. Each session holds a pending
 * map from packet id to PendingEntry, filled by filterWrite and cleared by incoming
 * acknowledgements (protocol id 0), plus a queue of recently received ids. The RetryTask thread,
 * started by the constructor and stopped by destroy, walks every managed session and hands each
 * pending header to a PacketWriter. When a packet has used up its attempts, the BaseProtocol
 * stored by FragmentFilter under sendProtocolKey goes to the session's SENDERROR_HANDLER attribute
 * and is removed.
 */
package elink.mobile.im.net.codec;

import android.util.Log;

import elink.mobile.im.net.ConnectionListener;
import elink.mobile.im.net.PacketHandler;
import elink.mobile.im.net.PacketWriter;
import elink.mobile.im.net.ResponseWriter;
import elink.mobile.im.net.ThreadPools;
import elink.mobile.im.net.packet.PacketHeader;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;

public class ResendFilter extends IoFilterAdapter
{
    private static final String logTag = ResendFilter.class.getName();
    /**
     * Keys the per-session map of packet id to PendingEntry; receiveQueueKey keys the queue of
     * recent ids.
     */
    private final AttributeKey pendingKey = new AttributeKey(getClass(), "context");
    private final AttributeKey receiveQueueKey = new AttributeKey(getClass(), "receiveQueue");
    private IoService service;
    private Thread worker;
    private volatile boolean running;
    private ConnectionListener listener;

    /**
     * Starts the retry thread right away; a failure in init is only printed and the constructor
     * still returns.
     */
    public ResendFilter(IoService service, ConnectionListener listener)
    {
        this.service = service;
        this.listener = listener;
        try
        {
            init();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread only when none is recorded; RetryTask clears worker when it exits, so init
     * after destroy starts a new one.
     */
    public void init()
    {
        if (this.worker == null)
        {
            this.running = true;
            this.worker = new Thread(new RetryTask(), getClass().getName() + ".currentRun");
            this.worker.start();
        }
    }

    /**
     * Blocks until the retry thread sees running is false. The thread checks the flag between 250
     * ms steps and skips its final 1 s sleep once the flag is false, so the wait is usually about
     * a second at most.
     */
    public void destroy()
    {
        this.running = false;
        if (this.worker != null)
            try
            {
                this.worker.join();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Drops all per-session retry state, including FragmentFilter's map of unacknowledged
     * protocols, and reports state -1 to the listener before passing the event on.
     */
    public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession session)
    {
        session.removeAttribute(this.pendingKey);
        session.removeAttribute(this.receiveQueueKey);
        session.removeAttribute(FragmentFilter.sendProtocolKey);
        if (listener != null)
            listener.onConnectionChanged(session, -1);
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
        // Protocol id 0 marks an acknowledgement for the packet id it carries; acknowledgements
        // are consumed here and never passed to the next filter.
        if (ph.getProtocolId() == 0)
        {
            // Removing the entry stops the retry thread from resubmitting that packet.
            getPendingMap(session).remove(ph.getPacketId());
            if (ph.getFragmentCount() > 1)
            {
                // keep the sent protocol while other fragments of the same sequence are still pending
                boolean flag = false;
                for (Object pe : getPendingMap(session).values())
                {
                    if (((PendingEntry) pe).getPacket().getChannel() != ph.getChannel())
                        continue;
                    flag = true;
                    break;
                }
                if (!flag)
                {
                    Map protocolMap = (Map) session.getAttribute(FragmentFilter.sendProtocolKey);
                    if (protocolMap == null)
                        return;
                    protocolMap.remove(ph.getChannel());
                }
            } else
            {
                Map protocolMap = (Map) session.getAttribute(FragmentFilter.sendProtocolKey);
                if (protocolMap == null)
                    return;
                protocolMap.remove(ph.getChannel());
            }
        } else
        {
            // The ResponseWriter is queued before the duplicate check, so a repeated packet
            // flagged 0xFF still gets one even though it is not passed on again.
            if (ph.getAckFlag() == 0xff)
                ThreadPools.getCallbackPool().execute(new ResponseWriter(session, ph));
            // drop packets whose id was among the last 100 received
            ConcurrentLinkedQueue receiveQueue = getReceiveQueue(session);
            if (!receiveQueue.contains(ph.getPacketId()))
            {
                receiveQueue.offer(ph.getPacketId());
                // Keeps at most 100 ids, dropping the oldest first; an id seen more than 100
                // packets ago is accepted again.
                while (receiveQueue.size() > 100)
                    receiveQueue.poll();
                nextFilter.messageReceived(session, ph);
            }
        }
    }

    /**
     * Writes without ack flag 0xFF pass through. Acknowledged packets are counted per packet id:
     * the first write creates the entry with count 0 and raises it to 1, and writes two to five
     * raise it to 5. The next attempt finds count 5, drops the entry, reports the failure and
     * writes nothing.
     */
    public void filterWrite(IoFilter.NextFilter nextFilter, IoSession session, WriteRequest request)
    {
        Object message = request.getMessage();
        if (!(message instanceof PacketHeader))
        {
            nextFilter.filterWrite(session, request);
            return;
        } else
        {
            PacketHeader ph = (PacketHeader) message;
            if (ph.getAckFlag() != 0xff)
            {
                nextFilter.filterWrite(session, request);
                return;
            } else
            {
                // The stored header is the first one written for this id; later writes with the
                // same id reuse that entry.
                PendingEntry entry = (PendingEntry) getPendingMap(session).get(ph.getPacketId());
                if (entry == null)
                {
                    entry = new PendingEntry(0, ph);
                    getPendingMap(session).put(ph.getPacketId(), entry);
                }
                if (entry.getCount() < 5)
                {
                    entry.setCount(entry.getCount() + 1);
                    nextFilter.filterWrite(session, request);
                } else
                {
                    getPendingMap(session).remove(ph.getPacketId());
                    Log.e(logTag, "包：" + ph.getPacketId() + "被抛弃");
                    Map protocolMap = (Map) session.getAttribute(FragmentFilter.sendProtocolKey);

                    if (protocolMap != null)
                    {
                        // The protocol map is keyed by sequence, which the header carries as its
                        // channel.
                        BaseProtocol protocol = (BaseProtocol) protocolMap.get(entry.getPacket().getChannel());
                        if (protocol != null)
                        {
                            PacketHandler ph1 = (PacketHandler) session.getAttribute("SENDERROR_HANDLER");
                            if (ph1 != null)
                                //发送错误
                                ph1.handlePacket(protocol);
                            else
                                Log.e(logTag, "SENDERROR_HANDLER为空");
                        }
                        protocolMap.remove(entry.getPacket().getChannel());
                    }
                }
                return;
            }
        }
    }

    private ConcurrentHashMap getPendingMap(IoSession session)
    {
        ConcurrentHashMap map = (ConcurrentHashMap) session.getAttribute(this.pendingKey);
        if (map == null)
        {
            map = new ConcurrentHashMap();
            session.setAttribute(this.pendingKey, map);
        }
        return map;
    }

    private ConcurrentLinkedQueue getReceiveQueue(IoSession session)
    {
        ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) session.getAttribute(this.receiveQueueKey);
        if (queue == null)
        {
            queue = new ConcurrentLinkedQueue();
            session.setAttribute(this.receiveQueueKey, queue);
        }
        return queue;
    }

    /**
     * Runs until running turns false. Each pass visits every managed session and resubmits all of
     * its pending headers on the worker pool. It then waits 2.5 s in 250 ms steps before the next
     * session, and 1 s more after the pass. Any exception ends the pass silently but not the loop.
     */
    private class RetryTask implements Runnable
    {
        public void run()
        {
            worker = Thread.currentThread();
            while (running)
            {
                try
                {
                    Iterator it = service.getManagedSessions().values().iterator();
                    while (it.hasNext())
                    {
                        IoSession session = (IoSession) it.next();
                        // Creates the pending map for sessions that have none yet, so the loop
                        // below may see an empty map.
                        ConcurrentHashMap pendingMap = getPendingMap(session);
                        Iterator it1 = pendingMap.keySet().iterator();

                        while (it1.hasNext())
                        {
                            int key = ((Integer) it1.next());
                            PendingEntry entry = (PendingEntry) pendingMap.get(key);
                            if (entry == null)
                                continue;
                            // An entry that reached 5 writes has its stored protocol reported to
                            // SENDERROR_HANDLER and removed from the protocol map.
                            if (entry.getCount() >= 5)
                            {
                                Map protocolMap = (Map) session.getAttribute(FragmentFilter.sendProtocolKey);
                                if (protocolMap != null)
                                {
                                    BaseProtocol protocol = (BaseProtocol) protocolMap.get(entry.getPacket().getChannel());
                                    if (protocol != null)
                                    {
                                        PacketHandler ph = (PacketHandler) session.getAttribute("SENDERROR_HANDLER");
                                        if (ph != null)//发送错误
                                            ph.handlePacket(protocol);
                                        else
                                            Log.e(logTag, "SENDERROR_HANDLER为空");
                                    }
                                    protocolMap.remove(entry.getPacket().getChannel());
                                }
                            }
                            if (entry.getCount() == 5)
                            {
                                // The same four-digit hex padding: protocol id 0x2A gives "0002A",
                                // then "002A".
                                String hex = "000" + Integer.toHexString((entry.getPacket().getProtocolId())).toUpperCase();
                                hex = hex.substring(hex.length() - 4, hex.length());
                                Log.e(logTag,
                                        "重发包：" + entry.getPacket().getPacketId() + " 包命令：" + "协议：0x" + hex + " 发送次数:" + entry.getCount() + "\n");
                            }
                            // Every entry still in the pending map is resubmitted on each pass,
                            // whatever its count.
                            ThreadPools.getWorkerPool().execute(new PacketWriter(session, entry.getPacket()));
                        }
                        for (int i = 0; i < 10; i++)
                        {
                            try
                            {
                                TimeUnit.MILLISECONDS.sleep(250L);
                            } catch (Exception ignored)
                            {
                            }
                            if (!running)
                                break;
                        }
                    }
                } catch (Exception ignored)
                {

                } finally
                {
                    if (running)
                        try
                        {
                            TimeUnit.SECONDS.sleep(1L);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                }
            }
            worker = null;
        }
    }

    /**
     * count holds how many times filterWrite passed this packet on; packet is the header the retry
     * thread resubmits, and its channel locates the stored protocol.
     */
    private static class PendingEntry
    {
        private int count;
        private PacketHeader packet;

        public PendingEntry(int count, PacketHeader packet)
        {
            this.count = count;
            this.packet = packet;
        }

        public int getCount()
        {
            return this.count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

        public PacketHeader getPacket()
        {
            return this.packet;
        }
    }
}
