/*
 * Called by the KeepAliveFilter when a ping gets no matching pong within the request timeout. It
 * logs, then passes code -2 and the session to the listener held by the SocketClient singleton, if
 * one is set.
 */
package elink.mobile.im.net;

import android.util.Log;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;

/**
 * 心跳超时处理
 */
public class HeartbeatTimeoutHandler implements KeepAliveRequestTimeoutHandler {
	@Override
	public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) {
		Log.e(HeartbeatTimeoutHandler.class.getName(), "keepAliveRequestTimedOut");
		ConnectionListener listener = SocketClient.getInstance().getStatusListener();
		if(listener != null) {
			listener.onConnectionChanged(session, -2);
		}
	}

}
