/*
 * Task queued by SocketClient.sendPacket that writes one protocol object to SocketClient's static
 * session.
 */
package elink.mobile.im.net;

import elink.mobile.im.protocol.BaseProtocol;

class SendTask implements Runnable {
	final SocketClient owner;
	final BaseProtocol packet;

	SendTask(SocketClient owner, BaseProtocol cmd){
		this.owner = owner;
		packet = cmd;
	}

	@Override
	public void run() {
		// The session is read when the task runs, not when it was queued.
		SocketClient.session.write(packet);
	}
}
