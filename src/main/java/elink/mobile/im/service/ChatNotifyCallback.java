/*
 * Plays notification alert 0 through the owner's context when an operation reports result code 0,
 * and does nothing for any other code.
 */
package elink.mobile.im.service;

import elink.mobile.im.database.OnResultListener;
import elink.mobile.im.net.NotificationHelper;

class ChatNotifyCallback implements OnResultListener{

	final ImProtocolHandler owner;

	ChatNotifyCallback(ImProtocolHandler owner){
		this.owner = owner;
	}
	
	@Override
	public void onResult(int resultCode, Object result){
		if (resultCode == 0) {
			NotificationHelper.getInstance(owner.context).playAlert(0);
		}
	}
	
}
