/*
 * Stores the bound IM service on the fragment, routes its replies to the fragment's handler and
 * requests the group list right after connecting. Disconnection sets the reference to null, so
 * callers must check imService before use.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

/**
 * 工作组IBinder，传递服务对象
 */
class TogetherServiceConnection implements ServiceConnection {
	
	final TogetherListFragment fragment;
	
	TogetherServiceConnection(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		fragment.imService = ((IMBaseService.LocalBinder) service).getService();
		if (fragment.imService != null) {
			fragment.imService.setHandler(fragment.handler);
			fragment.requestGroupList();
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		fragment.imService = null;
	}
	
}
