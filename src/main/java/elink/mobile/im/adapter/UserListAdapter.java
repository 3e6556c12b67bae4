/*
 * Shows conversation partners as rows with an avatar, the employee name, a bracketed status label
 * with an optional status tag, and an icon for the login terminal. ImageUtil.displayImage fills
 * the avatar and a display-name view from the employee id. The UserStatus codes are compared with
 * each item's online status to pick the label.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.util.ImageUtil;

import java.util.List;

public class UserListAdapter extends BaseListAdapter {

	private List items;

	/**
	 * Numeric status codes. getValue gives the code that is compared with
	 * Conversation.getOnlineStatus.
	 */
	public static enum UserStatus {
		Offline(0), Online(1), Invisible(2), Busy(3), Leave(4), Mute(5);
		private final int value;

		private UserStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	static class UserViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView statusView;
		ImageView loginModeView;
		TextView displayNameView;
	}

	public UserListAdapter(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Conversation item = (Conversation) items.get(position);
		UserViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.organization_item1, null);
			viewHolder = new UserViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.heart);
			viewHolder.loginModeView = (ImageView) convertView.findViewById(R.id.loginMode);
			viewHolder.displayNameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserViewHolder) convertView.getTag();
		}
		// The avatar background and display name are reset first, so a recycled row shows nothing
		// from its previous user before displayImage fills them.
		viewHolder.iconView.setBackgroundResource(R.color.transparent);
		viewHolder.displayNameView.setText("");
		
		// The position modulo 10 is passed along, so positions 3, 13 and 23 give the same value.
		ImageUtil.displayImage(BaseApplication.getInstance(), item.getEmployeeId().toString(), viewHolder.iconView, position % 10, viewHolder.displayNameView,
				item.getEmployeeName());
	
		
		viewHolder.nameView.setText(item.getEmployeeName());
		String status = "";
		// Codes 1, 3, 4 and 5 get their own labels. Code 0, Invisible (2) and any unknown code all
		// show the offline label.
		if (item.getOnlineStatus() == UserStatus.Online.getValue()) {
			status = "[在线]";
		} else if (item.getOnlineStatus() == UserStatus.Busy.getValue()) {
			status = "[忙碌]";
		} else if (item.getOnlineStatus() == UserStatus.Leave.getValue()) {
			status = "[离开]";
		} else if (item.getOnlineStatus() == UserStatus.Mute.getValue()) {
			status = "[静音]";
		} else {
			status = "[离线]";
		}
		String sign = item.getStatusTag();
		// A non-null tag is appended after a space. For example, status 3 with tag "x" shows the
		// busy label followed by " x".
		if (sign != null) {
			status = status + " " + item.getStatusTag();
		}
		viewHolder.statusView.setText(status);
		// Any non-zero status, including Invisible, shows the terminal icon. Only status 0 hides
		// it.
		if (item.getOnlineStatus() != 0) {
			// Login terminal: 4 = Android, 5 = iOS, otherwise PC
			byte terminal = item.getTerminal();
			viewHolder.loginModeView.setVisibility(View.VISIBLE);
			if (terminal == 4) {
				viewHolder.loginModeView.setBackgroundResource(R.drawable.android_icon);
			} else if (terminal == 5) {
				viewHolder.loginModeView.setBackgroundResource(R.drawable.ios_icon);
			} else {
				viewHolder.loginModeView.setBackgroundResource(R.drawable.pc_icon);
			}
		} else {
			viewHolder.loginModeView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
