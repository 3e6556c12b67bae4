/*
 * Base for runnable tasks that act on an IoSession and, optionally, a ChunkInfo, both kept for the
 * subclasses' run methods.
 */
package elink.mobile.im.net;

import org.apache.mina.core.session.IoSession;

import elink.mobile.im.net.packet.ChunkInfo;

public abstract class SessionTask implements Runnable {
	protected IoSession session;
	protected ChunkInfo packet;

	public SessionTask(IoSession session, ChunkInfo packet) {
		this.session = session;
		this.packet = packet;
	}
}
