/*
 * Handles taps on transpond search results. A tap beyond the loaded results sends the saved
 * keyword again to load more. A tap on a result stores its id in msgType and loads the forwarded
 * message's text and type. It then sets pageCount to 0 so that confirming calls sendForward, and
 * shows the picker dialog.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.HistoryMessage;
import elink.mobile.im.entity.ChatHistory;

class TranspondSearchItemListener implements AdapterView.OnItemClickListener {
	
	final TranspondSearchClickListener parent;
	
	TranspondSearchItemListener(TranspondSearchClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// 点击的不是结果项时继续加载搜索结果
		if (parent.activity.employees == null || parent.activity.employees.size() <= position) {
			// For example, with 20 results loaded, position 20 lies past the list and resends the
			// search instead of picking a target.
			parent.activity.sendSearch(parent.activity.searchKeyword);
			return;
		}
		parent.activity.msgType = ((ChatHistory) parent.activity.employees.get(position)).getId();
		
		if ("emp".equals(parent.activity.type)) {
			ChatMessage chatMsg = parent.activity.messageDao.findChatMessage(parent.activity.msgId);
			parent.activity.extraText = chatMsg.getTxtMsg();
			parent.activity.pageSize = chatMsg.getMsgType();
		} else if ("tog".equals(parent.activity.type)) {
			HistoryMessage chatMsg = parent.activity.messageDao.getTogetherMessage(parent.activity.msgId);
			parent.activity.extraText = chatMsg.getTxtMsg();
			parent.activity.pageSize = chatMsg.getMsgType();
		}
		
		parent.activity.pageCount = 0;
		parent.activity.pickerDialog.show();
	}
	
}
