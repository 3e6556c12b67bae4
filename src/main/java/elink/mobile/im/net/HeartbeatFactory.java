/*
 * Supplies MINA's KeepAliveFilter with heartbeat packets and tells it which incoming PacketHeaders
 * are heartbeats. A PING is any header of type 4; a PONG counts only when its type is 2 and its
 * first body byte is 0xAA. One ping and one pong object are built once and reused. Their serial
 * number and channel are restamped from BaseProtocol's counters on each request or response.
 */
package elink.mobile.im.net;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

import elink.mobile.im.net.packet.PacketHeader;
import elink.mobile.im.protocol.BaseProtocol;

public class HeartbeatFactory implements KeepAliveMessageFactory {

	// 心跳请求类型为 4（PING），应答类型为 2（PONG）
	private static PacketHeader pingRequest = createPing();
	private static PacketHeader pongResponse = createPong();

	private static PacketHeader createPong() {
		PacketHeader ppong = new PacketHeader();
		ppong.setType(2);
		ppong.setFlags(0);
		ppong.setFragmentCount(1);
		ppong.setFragmentIndex(0);
		ppong.setBody(new byte[0]);
		ppong.setSerialNumber(0);
		ppong.setChannel(0);
		return ppong;
	}

	private static PacketHeader createPing() {
		PacketHeader pping = new PacketHeader();
		pping.setType(4);
		pping.setFlags(255);
		pping.setFragmentCount(1);
		pping.setFragmentIndex(0);
		pping.setBody(new byte[0]);
		pping.setSerialNumber(0);
		pping.setChannel(0);
		return pping;
	}

	@Override
	public boolean isRequest(IoSession session, Object message) {
		if (message instanceof PacketHeader) {
			PacketHeader packet = (PacketHeader) message;
			if (packet.getType() == 4) { // 4:PING
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isResponse(IoSession session, Object message) {
		if (message instanceof PacketHeader) {
			PacketHeader packet = (PacketHeader) message;

			if (packet.getType() == 2) { // 2:PONG
				// The length check keeps an empty body, like the one createPong builds, from
				// throwing, and such a packet is not treated as a response.
				if (packet.getBody().length > 0) {
					if (packet.getBody()[0] == (byte) 0xAA) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public Object getRequest(IoSession session) {
		// The same static header is returned each time, so the new serial number and channel
		// overwrite the values of the previous ping.
		pingRequest.setSerialNumber(BaseProtocol.nextLongSequence());
		pingRequest.setChannel(BaseProtocol.nextSequence());
		return pingRequest;
	}

	@Override
	public Object getResponse(IoSession session, Object message) {
		pongResponse.setSerialNumber(BaseProtocol.nextLongSequence());
		pongResponse.setChannel(BaseProtocol.nextSequence());
		return pongResponse;
	}
}
