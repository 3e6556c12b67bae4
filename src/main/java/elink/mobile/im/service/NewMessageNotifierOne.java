package elink.mobile.im.service;

import elink.mobile.im.database.OnResultListener;
import elink.mobile.im.net.NotificationHelper;
import elink.mobile.im.util.PreferencesHelper;

class NewMessageNotifierOne implements OnResultListener{

	final ImProtocolHandler owner;

	NewMessageNotifierOne(ImProtocolHandler owner){
		this.owner = owner;
	}
	
	@Override
	public void onResult(int resultCode, Object result){
		// On success the unread notice (or, in front, the alert) follows the "newMes" preference.
		if (resultCode == 0) {
			owner.storage = new PreferencesHelper(owner.context);
			if (owner.storage.getBoolean("newMes"))
				NotificationHelper.getInstance(owner.context).showUnreadNotification(1);
		}
	}
	
}
