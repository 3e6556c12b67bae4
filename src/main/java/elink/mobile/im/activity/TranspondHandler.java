/*
 * Handles only the search reply 0x0912 and ignores every other message code. A non-null reply has
 * its total stored in pageNo before being passed to handleSearchResult.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;

import elink.mobile.im.protocol.response.Protocol0x0912;

/**
 * 所有任务处理Handler
 */
class TranspondHandler extends Handler {
	
	final TranspondActivity activity;
	
	TranspondHandler(TranspondActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0x0912:
			// 查询结果回复
			Protocol0x0912 response = (Protocol0x0912) message.obj;
			if (response != null) {
				activity.pageNo = response.getTotal();
				activity.handleSearchResult(response);
			}
			break;
		}
	}
	
}
