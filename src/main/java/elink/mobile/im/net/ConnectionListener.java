package elink.mobile.im.net;

import org.apache.mina.core.session.IoSession;

public interface ConnectionListener {
	/**
	 * 连接状态变化的回调
	 * @param session
	 * @param disconnectFrom 0：连接成功，1：连接失败，-2：心跳超时
	 */
	public void onConnectionChanged(IoSession session, int disconnectFrom);
}
