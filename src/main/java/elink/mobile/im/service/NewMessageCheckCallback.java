/*
 * On result code 0, replaces the owner's storage with a fresh PreferencesHelper and plays alert 0
 * only when the stored newMes flag is true. Any other code does nothing.
 */
package elink.mobile.im.service;

import elink.mobile.im.database.OnResultListener;
import elink.mobile.im.net.NotificationHelper;
import elink.mobile.im.util.PreferencesHelper;

class NewMessageCheckCallback implements OnResultListener{

	final ImProtocolHandler owner;

	NewMessageCheckCallback(ImProtocolHandler owner){
		this.owner = owner;
	}
	
	@Override
	public void onResult(int resultCode, Object result){
		if (resultCode == 0) {
			owner.storage = new PreferencesHelper(owner.context);
			if (owner.storage
					.getBoolean("newMes"))
				NotificationHelper.getInstance(owner.context).playAlert(0);
		}
	}
	
}
