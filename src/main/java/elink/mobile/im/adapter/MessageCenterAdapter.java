/*
 * Adapts the message center's NoticeInfo entries into rows showing an avatar chosen by chat type,
 * a name, the last message as plain text, a time and an unread badge. Contact and message
 * databases are opened for the stored user name. A badge is attached to TipsView only when there
 * are unread messages, and dismissing it runs TipsClickHandler. That handler marks the entry read
 * according to its chat type and broadcasts "Message9001".
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.qiao.com.tipsview.TipsView;

import com.bumptech.glide.Glide;

import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.NoticeInfo;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.util.ArrayList;
import java.util.Map;

public class MessageCenterAdapter extends BaseListAdapter {

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class MessageViewHolder {
		ImageView avatar;
		TextView name;
		TextView context;
		TextView time;
		TextView unreadCount;
		TextView iconName;
	}

	private Activity activity;
	private ArrayList items;
	private ContactDatabase contactDb = null;

	private MessageDatabase messageDb;

	public MessageCenterAdapter(Activity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
		String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
		contactDb = ContactDatabase.getInstance(BaseApplication.getInstance(), userName);
		messageDb = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	/**
	 * When items is null, the count and item lookups fall back to the base adapter.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (this.items != null) {
			count = this.items.size();
		} else {
			count = super.getCount();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		if (this.items != null) {
			return items.get(position);
		} else {
			return super.getItem(position);
		}
	}

	/**
	 * Type 2 means no target id. Type 1 means a vCard exists with an empty mobile entry. Type 0
	 * covers a mobile present or no vCard at all. Each call queries the contact database, and
	 * getView inflates the same layout for every type.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemType = 0;

		final NoticeInfo item = (NoticeInfo)items.get(position);
		String useId = item.getTargetId();
		if(useId == null || "".equals(useId)){
			itemType = 2;
		}else{
			Map map = contactDb.getVcardMap(useId);
			if(map != null){
				String standardMobile = (String) map.get("TEL;CELL;VOICE");
				boolean isBneIm = (standardMobile != null && !standardMobile.equals(""))?true:false;
				if(!isBneIm){
					itemType = 1;
				}else{
					itemType = 0;
				}
			}
		}

		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay one more than the highest type returned above, which is 2.
		return 3;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View view, ViewGroup parent) {
		MessageViewHolder viewHolder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.mescenter_item, null);
			viewHolder = new MessageViewHolder();
			viewHolder.avatar = (ImageView) view.findViewById(R.id.img);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.context = (TextView) view.findViewById(R.id.context);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.unreadCount = (TextView) view.findViewById(R.id.mesnum);
			viewHolder.iconName = (TextView) view.findViewById(R.id.iconName);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) view.getTag();
		}

		final NoticeInfo item = (NoticeInfo)items.get(position);
		// Recycled rows may still carry the previous entry's icon text, so it is cleared before
		// the avatar is set.
		viewHolder.iconName.setText("");
		// Chat type 0 passes position % 10 to ImageUtil, so row 23 uses 3. Type 5 loads a file
		// under the app storage path named by the target id, and every other type loads the
		// entry's drawable resource.
		if(item.getChatType() == 0){
			ImageUtil.displayImage(BaseApplication.getInstance(), item.getTargetId().toString(), viewHolder.avatar,position%10, viewHolder.iconName, item.getName());
		}else if(item.getChatType() == 5){
			Glide.with(BaseApplication.getInstance()).load(StoragePaths.appPath + item.getTargetId()).into(viewHolder.avatar);
		}else{
			Glide.with(BaseApplication.getInstance()).load(Integer.valueOf(item.getAvatarResource())).into(viewHolder.avatar);
		}

		// Counts above 99 display as "99+", so 150 shows "99+" while 99 shows "99".
		int code = item.getUnreadCount();
		String showCode = String.valueOf(code);
		if(code > 99) {
			showCode = "99+";
		}
		viewHolder.unreadCount.setText(showCode);
		// The badge is hidden when there are no unread messages.
		if(item.getUnreadCount() > 0){
			TipsView.getInstance(activity).attachTo(viewHolder.unreadCount,new TipsClickHandler(item.getChatType(),item.getTargetId(),messageDb));
			viewHolder.unreadCount.setVisibility(View.VISIBLE);
		}else{
			viewHolder.unreadCount.setVisibility(View.GONE);
		}

		viewHolder.name.setText(item.getName());
		viewHolder.context.setText(MessageUtil.toPlainText(item.getLastMessage()));
		viewHolder.time.setText(item.getTime());
		return view;
	}

	/**
	 * Holds the chat type, target key and database that onDismiss needs to clear one entry's
	 * unread state.
	 */
	public static class TipsClickHandler implements TipsView.TipsListener {
		private int type;
		private String key;
		private MessageDatabase db;

		public TipsClickHandler(int type,String key,MessageDatabase db) {
			this.type = type;
			this.key = key;
			this.db = db;
		}
		@Override
		public void onShow() {

		}

		// Marks the entry's messages as read by type, then notifies listeners
		@Override
		public void onDismiss() {
			switch (type) {
				case 0:
					db.setChatReadBySender(key, true);
					break;
				case 1:
					db.setTogetherReadByTogetherId(key, 1);
					break;
				case 2:
					// System messages are marked read as a group, so the key is not used here.
					db.setSystemMessagesRead((byte) 1);
					break;
				case 3:
					db.setNewsReadByAccount(key, (byte) 1);
					break;
				case 4:
					// The self-chat case uses the session's employee id instead of the stored key.
					db.setSelfChatReadBySender(BaseApplication.getUserSession().getEmployeeId().toString(), true);
					break;
				case 5:
					db.markAppPushRead(key);
					break;
			}
			// The broadcast is sent for every type, including types not matched above, where
			// nothing is marked.
			BaseApplication.getInstance().sendBroadcast(new Intent("Message9001"));
		}

		@Override
		public void onCancel() {

		}
	}
}
