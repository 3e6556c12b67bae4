/*
 * Completes SocketClient.connect. On success it stores the new session in SocketClient's static
 * field, marks the client connected and reports code 0. On failure it marks the client
 * disconnected, logs the target and reports code 1 with a null session.
 */
package elink.mobile.im.net;

import android.util.Log;

import java.text.MessageFormat;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;

class ConnectListener implements IoFutureListener {
	final SocketClient owner;

	ConnectListener(SocketClient owner){
		this.owner = owner;
	}

	@Override
	public void operationComplete(IoFuture future) {
		ConnectFuture connFuture = (ConnectFuture) future;
		if (connFuture.isConnected()) {
			SocketClient.session = future.getSession();
			owner.setConnected(true);
			if(SocketClient.statusListener != null){
				SocketClient.statusListener.onConnectionChanged(SocketClient.session, 0);
			}
		} else {
			owner.setConnected(false);
			// MessageFormat formats the port as a number, so port 8080 shows as 8,080 in the log.
			Log.e(SocketClient.logTag, MessageFormat.format("connect Error  protocal:{0} IP:{1} port{2} ", owner.protocol, owner.host, Integer.valueOf(owner.port)));
			if(SocketClient.statusListener != null){
				SocketClient.statusListener.onConnectionChanged(null, 1);
			}
		}
	}
}
