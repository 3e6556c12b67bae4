/*
 * Task that writes one prebuilt PacketHeader to the given session when run; the inherited
 * ChunkInfo is left null.
 */
package elink.mobile.im.net;

import org.apache.mina.core.session.IoSession;

import elink.mobile.im.net.packet.PacketHeader;

public class PacketWriter extends SessionTask {

	private PacketHeader packet2;

	public PacketWriter(IoSession session, PacketHeader packet){
		super(session, null);
		this.packet2 = packet;
	}

	@Override
	public void run() {
		session.write(packet2);
	}
}
