/*
 * Keeps GroupManageAdapter.service in step with the binding to IMBaseService. On connect it casts
 * the binder to IMBaseService.LocalBinder and stores the service it returns; on disconnect it sets
 * the field back to null.
 */
package elink.mobile.im.adapter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class AdapterServiceConnection implements ServiceConnection {
	final GroupManageAdapter adapter;
	
	AdapterServiceConnection(GroupManageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast works only for an in-process binder of this local binder type.
		IMBaseService.LocalBinder ibinder = (IMBaseService.LocalBinder) binder;
		adapter.service = ibinder.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		adapter.service = null;
	}
}
