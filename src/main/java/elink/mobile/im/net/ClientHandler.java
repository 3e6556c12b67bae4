/*
 * Receives packets from the MINA filter chain and turns each ChunkInfo into a protocol object
 * chosen by its protocol id. If the body parses, the object is handed to the session's
 * PacketHandler on the callback pool. Anything that is not a ChunkInfo, has an unknown id or fails
 * to parse is dropped without a reply.
 */
package elink.mobile.im.net;

import android.util.Log;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.ProtocolFactory;

/**
 * 客户端连接服务器的服务端会话处理器
 */
public class ClientHandler extends IoHandlerAdapter {

	private static String logTag = ClientHandler.class.getName();
	private ProtocolFactory protocolRegistry = ProtocolFactory.getInstance();

	@Override
	public void messageReceived(IoSession session, Object message) {
		if(message instanceof ChunkInfo) {
			// 解析头部之后分发给注册的协议处理器
	        ChunkInfo packet = (ChunkInfo)message;
	        // null means no protocol is registered for this id.
	        BaseProtocol protocol = protocolRegistry.createProtocol(packet.getProtocolId());
	        if(protocol != null) {
	        	protocol.applyInfo(packet);
				// 解析协议包，如果解析成功则分发给协议处理器
				if(protocol.parse(packet.getData())) {
					dispatch(session, protocol);
				}
	        }
		}
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		// 心跳现在由Filter进行处理。处理无须桥接到本方法来处理
	}

	private void dispatch(IoSession session, BaseProtocol packet) {
		// The handler is read from the session attribute "PROTOCOL_HANDLER" at dispatch time; if
		// none was stored, the packet is only logged and then lost.
		PacketHandler handler = (PacketHandler) session.getAttribute("PROTOCOL_HANDLER");
		if(handler != null) {
			// Running the handler on the callback pool keeps handler work off the filter chain's
			// thread.
			ThreadPools.getCallbackPool().execute(new DispatchTask(this, handler, packet));
		}
		else {
			Log.e(logTag, "IProtocolHandler is NUll");
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
	}
}
