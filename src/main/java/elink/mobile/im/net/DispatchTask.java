/*
 * Runnable that passes one parsed protocol to a PacketHandler; ClientHandler.dispatch queues it on
 * the callback pool.
 */
package elink.mobile.im.net;

import elink.mobile.im.protocol.BaseProtocol;

class DispatchTask implements Runnable {
	final ClientHandler handler;
	final PacketHandler protocolHandler;
	final BaseProtocol protocol;

	DispatchTask(ClientHandler handler, PacketHandler protocolHandler, BaseProtocol protocol){
		this.handler = handler;
		this.protocolHandler = protocolHandler;
		this.protocol = protocol;
	}

	@Override
	public void run() {
		try {
			// Any exception is printed and swallowed, so the pool thread survives and the next
			// queued task still runs.
			protocolHandler.handlePacket(protocol);
		} catch (Exception e) {
			// 捕获处理器抛出的异常，避免影响回调线程
			e.printStackTrace();
		}
	}
}
