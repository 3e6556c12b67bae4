/*
 * Frames each session's byte stream into PacketHeader objects and back. Incoming IoBuffers are
 * appended to a per-session little-endian ReadBuffer. messageReceived then pulls out as many
 * complete frames as the buffer holds and passes each upward as a PacketHeader. Outgoing
 * PacketHeader messages are serialized with toBuffer and written as a ProtocolWriteRequest
 * followed by an empty EmptyMessageRequest marker; messageSent hides the first and reports the
 * caller's request when the marker goes out. Received messages that are not IoBuffers, and written
 * messages that are not PacketHeaders, pass through untouched.
 */
package elink.mobile.im.net.codec;

import android.util.Log;

import java.net.SocketAddress;
import java.nio.ByteOrder;

import elink.mobile.im.net.packet.PacketHeader;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.write.WriteRequestWrapper;

public class CodecFilter extends IoFilterAdapter
{
    private static final String logTag = CodecFilter.class.getName();
    /**
     * Keys the per-session ReadBuffer; sessionClosed removes it, so unparsed bytes of a closed
     * session are dropped.
     */
    private final AttributeKey contextKey = new AttributeKey(getClass(), "context");

    public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession session)
    {
        session.removeAttribute(this.contextKey);
        nextFilter.sessionClosed(session);
    }

    public void messageReceived(IoFilter.NextFilter nextFilter, IoSession session, Object message)
    {
        if (!(message instanceof IoBuffer))
        {
            nextFilter.messageReceived(session, message);
            return;
        }
        try
        {
            // Appending leaves the buffer in write mode, which parsePacket expects. A chunk
            // holding two frames yields both in this loop, and a partial frame stays buffered for
            // the next message.
            IoBuffer buffer = getReadBuffer(session).append((IoBuffer) message);
            PacketHeader packetHeader;
            while ((packetHeader = parsePacket(buffer)) != null)
            {
                packetHeader.setPayload(decode(packetHeader.getPayload()));
                nextFilter.messageReceived(session, packetHeader);
            }
        } catch (ValidationException e)
        {
            Log.e(logTag, "数据验证异常");
            session.close(true);
        } catch (Exception e)
        {
            Log.e(logTag, "", e);
        }
    }

    /**
     * Only one messageSent reaches the next filter per original write: the encoded
     * ProtocolWriteRequest is swallowed and the empty marker is mapped back to the request the
     * caller made.
     */
    public void messageSent(IoFilter.NextFilter nextFilter, IoSession session, WriteRequest request)
    {
        if (!(request instanceof ProtocolWriteRequest))
        {
            if ((request instanceof EmptyMessageRequest))
                nextFilter.messageSent(session, ((EmptyMessageRequest) request).getParentRequest());
            else
                nextFilter.messageSent(session, request);
        }
    }

    public void filterWrite(IoFilter.NextFilter nextFilter, IoSession session, WriteRequest request)
    {
        Object message = request.getMessage();
        if (!(message instanceof PacketHeader))
        {
            nextFilter.filterWrite(session, request);
            return;
        }
        PacketHeader ph = (PacketHeader) message;
        ph.setPayload(encode(ph.getPayload()));
        // Both requests share the caller's future; the marker is written after the encoded bytes
        // so its sent event comes after theirs.
        nextFilter.filterWrite(session, new ProtocolWriteRequest(ph.toBuffer(), request.getFuture(), request.getDestination()));
        nextFilter.filterWrite(session, new EmptyMessageRequest(request));
    }

    /**
     * Reads one frame from the front of the buffer, or returns null if it is incomplete. Layout,
     * little-endian: sync byte 0, 2-byte protocol id, 4-byte packet id, 1-byte ack flag, 2-byte
     * channel, 2-byte fragment count, 2-byte fragment index, 2-byte payload length, payload,
     * trailer byte 0xFF. The 16 header bytes plus the trailer give the 17-byte minimum; a 10-byte
     * payload needs 27 bytes in all.
     */
    private PacketHeader parsePacket(IoBuffer buffer) throws ValidationException
    {
        PacketHeader packetHeader = null;
        // Switches to read mode from offset 0. Each return path puts the buffer back into write
        // mode so the next append lands after the existing bytes.
        buffer.flip();
        if (buffer.remaining() < 17)
        {
            // Moving position to limit keeps every byte in place; the next call flips again and
            // rereads from the start, so header fields already read here are parsed again later.
            buffer.position(buffer.limit());
            return null;
        }
        int sync = buffer.get() & 0xFF;
        if (sync != 0)
            throw new ValidationException();
        int ver = buffer.getShort() & 0xFFFF;
        int seq = buffer.getInt() & 0xFFFFFFFF;
        int cmd = buffer.get() & 0xFF;
        int extra = buffer.getShort() & 0xFFFF;
        int tatal = buffer.getShort() & 0xFFFF;
        int index = buffer.getShort() & 0xFFFF;
        int packetLen = buffer.getShort() & 0xFFFF;
        // The bytes left must cover the payload plus the one trailer byte.
        if (buffer.remaining() < packetLen + 1)
        {
            buffer.position(buffer.limit());
            return null;
        }
        byte[] pload = new byte[packetLen];
        buffer.get(pload);
        if ((buffer.get() & 0xFF) != 0xff)
        {
            // Pads the protocol id to four hex digits for the message, e.g. 0x1A gives "0001A" and
            // then "001A".
            String hex = "000" + Integer.toHexString(ver).toUpperCase();
            hex = hex.substring(hex.length() - 4, hex.length());
            throw new ValidationException("协议：0x" + hex + "数据包验证错误");
        }
        packetHeader = new PacketHeader();
        packetHeader.setPayload(pload);
        packetHeader.setAckFlag(cmd);
        packetHeader.setFragmentCount(tatal);
        packetHeader.setFragmentIndex(index);
        packetHeader.setProtocolId(ver);
        packetHeader.setChannel(extra);
        packetHeader.setPacketId(seq);
        // Drops the consumed frame and shifts any following bytes to the front, back in write
        // mode, so the caller's loop can parse the next frame.
        buffer.compact();
        return packetHeader;
    }

    // the payload is passed through unchanged
    private static byte[] decode(byte[] payload)
    {
        return payload;
    }

    // the payload is passed through unchanged
    private static byte[] encode(byte[] payload)
    {
        return payload;
    }

    public ReadBuffer getReadBuffer(IoSession session)
    {
        // Created lazily on the first received data and kept as a session attribute until
        // sessionClosed removes it.
        ReadBuffer buffer = (ReadBuffer) session.getAttribute(this.contextKey);
        if (buffer == null)
        {
            buffer = new ReadBuffer();
            session.setAttribute(this.contextKey, buffer);
        }
        return buffer;
    }

    private static class ProtocolWriteRequest extends DefaultWriteRequest
    {
        private ProtocolWriteRequest(Object message, WriteFuture future, SocketAddress destination)
        {
            super(message, future, destination);
        }
    }

    /**
     * Marker written after the encoded bytes. Its message is a zero-length buffer so it adds
     * nothing to the stream, and it wraps the caller's request so messageSent can report that
     * request.
     */
    private static class EmptyMessageRequest extends WriteRequestWrapper
    {
        private static final IoBuffer EMPTY_BUFFER = IoBuffer.wrap(new byte[0]);

        public Object getMessage()
        {
            return EMPTY_BUFFER;
        }

        private EmptyMessageRequest(WriteRequest request)
        {
            super(request);
        }
    }

    private final class ValidationException extends Exception
    {

        public ValidationException()
        {
        }

        public ValidationException(String message)
        {
            super(message);
        }
    }

    private static class ReadBuffer
    {
        /**
         * Starts at 2048 bytes and grows as data arrives; the little-endian order set in the
         * constructor governs every multi-byte header read.
         */
        private final IoBuffer buffer = IoBuffer.allocate(2048).setAutoExpand(true);

        public IoBuffer append(IoBuffer thatBuffer)
        {
            return this.buffer.put(thatBuffer);
        }

        private ReadBuffer()
        {
            this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
    }
}
