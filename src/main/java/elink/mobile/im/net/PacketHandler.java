/*
 * Callback for parsed protocol commands, looked up per session and run on the callback pool.
 */
package elink.mobile.im.net;

import elink.mobile.im.protocol.BaseProtocol;

/**
 * 处理协议命令的处理器。
 */
public interface PacketHandler {
	public void handlePacket(BaseProtocol cmd);
}
