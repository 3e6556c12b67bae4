/*
 * Task that answers a received packet with a bodiless type-0 header, written to the given session.
 * The reply carries the received packet's serial number and channel.
 */
package elink.mobile.im.net;

import org.apache.mina.core.session.IoSession;

import elink.mobile.im.net.packet.PacketHeader;

public class ResponseWriter implements Runnable {

	private IoSession session;
	private PacketHeader packet;

	public ResponseWriter(IoSession session, PacketHeader packet){
		this.session = session;
		this.packet = packet;
	}

	@Override
	public void run() {
		PacketHeader reply = new PacketHeader();
		reply.setSerialNumber(packet.getSerialNumber());
		reply.setFlags(0);
		reply.setFragmentCount(1);
		reply.setFragmentIndex(0);
		reply.setType(0);
		reply.setChannel(packet.getChannel());
		reply.setBody(new byte[0]);
		session.write(reply);
	}
}
