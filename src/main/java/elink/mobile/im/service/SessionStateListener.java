/*
 * Watches the session during login. On connect it attaches the service's protocol and send-error
 * handlers to the session, then sends the register request. On close or heartbeat timeout it
 * reports the network loss, and if the session is still connecting it re-adds the login callback
 * and restarts the connect loop.
 */
package elink.mobile.im.service;

import org.apache.mina.core.session.IoSession;

import elink.mobile.im.control.TransferController;
import elink.mobile.im.net.ConnectionListener;

/**
 * 登陆时的连接状态监听：连接成功后挂上协议处理器并发送注册请求(0xA001)
 */
class SessionStateListener implements ConnectionListener {
	final IMBaseService service;

	SessionStateListener(IMBaseService service) {
		this.service = service;
	}

	@Override
	public void onConnectionChanged(IoSession session, int disconnectFrom) {
		switch (disconnectFrom) {
			case 0:
				// Handlers are attached before the register request goes out.
				session.setAttribute("PROTOCOL_HANDLER", service.sessionListener);
				session.setAttribute("SENDERROR_HANDLER", service.connectionListener);
				service.sendRegistRequest();
				break;
			// No break: case -1 marks the session disconnected, then also runs the steps of case
			// -2.
			case -1:
				// 连接已关闭
				IMBaseService.session.setConnected(false);
			case -2:
				// 连接关闭或心跳超时都报告为网络断开(0xFF03)
				service.dispatchMessage(65283, "网络连接超时，请检查您的网络设置");
				// 不是退出或停止（二者都先 disconnect）造成的断开：启动重连循环，连上后由 0x0002 重新登录
				if (IMBaseService.session.isConnecting()) {
					service.addCallback("IMBaseService", 2, service.loginCallback);
					TransferController.start2(IMBaseService.session);
				}
				break;
		}
	}
}
