/*
 * Picks a forwarding target from the activity's chat list. It loads the message being forwarded by
 * msgId, using findChatMessage for type emp or getTogetherMessage for tog, and keeps its text in
 * extraText and its type in pageSize. It then records the row's chat type and target before
 * showing the picker dialog.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.HistoryMessage;
import elink.mobile.im.entity.NoticeInfo;

class TranspondItemClickListener implements AdapterView.OnItemClickListener {
	
	final TranspondActivity activity;
	
	TranspondItemClickListener(TranspondActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if ("emp".equals(activity.type)) {
			// Any other type leaves extraText and pageSize as they were after the previous pick.
			ChatMessage chatMsg = activity.messageDao.findChatMessage(activity.msgId);
			activity.extraText = chatMsg.getTxtMsg();
			activity.pageSize = chatMsg.getMsgType();
		} else if ("tog".equals(activity.type)) {
			HistoryMessage chatMsg = activity.messageDao.getTogetherMessage(activity.msgId);
			activity.extraText = chatMsg.getTxtMsg();
			activity.pageSize = chatMsg.getMsgType();
		}
		
		// getChatType picks the path. 0 stores getTargetId in msgType, 1 stores it in targetId, and
		// any other chat type stores neither.
		activity.pageCount = ((NoticeInfo) activity.chatItems.get(position)).getChatType();
		if (activity.pageCount == 0) {
			activity.msgType = ((NoticeInfo) activity.chatItems.get(position)).getTargetId();
		} else if (activity.pageCount == 1) {
			activity.targetId = ((NoticeInfo) activity.chatItems.get(position)).getTargetId();
		}
		activity.pickerDialog.show();
	}
	
}
