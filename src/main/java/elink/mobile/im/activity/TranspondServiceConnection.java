/*
 * Keeps the transpond activity's reference to the bound IM service and points the service's
 * replies at activity.handler. Unlike the group-list connection, it sends no request on connect.
 * Disconnection sets the reference to null.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

/**
 * 建立服务连接并获取服务
 */
class TranspondServiceConnection implements ServiceConnection {
	
	final TranspondActivity activity;
	
	TranspondServiceConnection(TranspondActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.imService = ((IMBaseService.LocalBinder) service).getService();
		if (activity.imService != null) {
			activity.imService.setHandler(activity.handler);
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.imService = null;
	}
	
}
