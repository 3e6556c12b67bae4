/*
 * Listens for connectivity broadcasts and asks the service to reconnect whenever a network is
 * present.
 */
package elink.mobile.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import elink.mobile.im.control.NetworkChecker;

/**
 * 网络连接变化：有网络时按需重连
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	final IMBaseService service;

	NetworkChangeReceiver(IMBaseService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Network type 0 means no connection and nothing happens; any other value calls
		// reconnectIfNeeded.
		if (NetworkChecker.getNetworkType(context) != 0) {
			service.reconnectIfNeeded();
		}
	}
}
