/*
 * Drives an expandable contact list in which each group is a ContactBundle and each child is one
 * of its Conversation members. Group rows show the group name and an expanded or collapsed arrow.
 * Child rows show the employee name, an avatar loaded through ImageUtil from the employee id, and
 * a status label built from the OnlineStatus codes plus an optional status tag. Every row gets two
 * view tags, the group position and the child position, with -1 as the child position on group
 * rows. Code reading the tags can therefore tell which row, and which kind of row, it came from.
 * GroupMemberAdapter reuses OnlineStatus for the same labels.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.entity.ContactBundle;
import elink.mobile.im.util.ImageUtil;

import java.util.List;

public class LinkmanListAdapter extends BaseExpandableListAdapter {
	/**
	 * 联系人列表的数据模型
	 */
	private List groups;

	private Context context;

	/**
	 * Codes compared with Conversation.getOnlineStatus() in getChildView. Invisible (2) has no label of
	 * its own there, so an invisible contact shows as "[离线]".
	 */
	public enum OnlineStatus {
		/** 离线 */
		Offline(0),
		/** 在线 */
		Online(1),
		/** 隐身 */
		Invisible(2),
		/** 忙碌 */
		Busy(3),
		/** 离开 */
		Leave(4),
		/** 静音 */
		Mute(5);
		/**
		 * The numeric value compared against the status ints held by contact and member records.
		 */
		private final int code;

		private OnlineStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	public LinkmanListAdapter(Context context, List groups) {
		this.context = context;
		this.groups = groups;
	}

	/**
	 * Swaps in a new data model; the caller must call notifyDataSetChanged for the list to show
	 * it.
	 */
	public void setGroups(List groups) {
		this.groups = groups;
	}

	/**
	 * 二级List的单行
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Conversation contact = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.childitem, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.child_text);
		TextView statusText = (TextView) convertView.findViewById(R.id.child_text2);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.child_image);
		TextView des = (TextView) convertView.findViewById(R.id.name);

		contact = (Conversation) getChild(groupPosition, childPosition);
		if (contact != null) {
			name.setText(contact.getEmployeeName());
			String content = contact.getEmployeeId().toString();
			// Resets the avatar background and description of a recycled row before ImageUtil
			// draws this contact.
			avatar.setBackgroundResource(R.color.transparent);
			des.setText("");
			ImageUtil.displayImage(context, content, avatar, childPosition % 10, des, contact.getEmployeeName());

			// 根据在线状态显示状态文字
			String status = "[离线]";
			// Offline, Invisible and any unknown code keep the default "[离线]". For example, code 3
			// becomes "[忙碌]".
			if (contact.getOnlineStatus() == OnlineStatus.Online.getCode()) {
				status = "[在线]";
			} else if (contact.getOnlineStatus() == OnlineStatus.Busy.getCode()) {
				status = "[忙碌]";
			} else if (contact.getOnlineStatus() == OnlineStatus.Leave.getCode()) {
				status = "[离开]";
			} else if (contact.getOnlineStatus() == OnlineStatus.Mute.getCode()) {
				status = "[静音]";
			}

			// A non-null tag is appended after a space, giving for example "[在线]" followed by the
			// tag text.
			String tag = contact.getStatusTag();
			if (tag != null)
				status += " " + tag;
			statusText.setText(status);
		}

		// The tags are set even when getChild returns null, so the row still reports its
		// positions.
		convertView.setTag(R.id.linkmen_addGroup, Integer.valueOf(groupPosition));
		convertView.setTag(R.id.linkmen_addPerson, Integer.valueOf(childPosition));
		return convertView;
	}

	/**
	 * 返回二级List中单项的个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		if (groups != null && groups.size() >= groupPosition) {
			ContactBundle group = (ContactBundle) groups.get(groupPosition);
			if (group != null) {
				List contacts = group.getMembers();
				if (contacts != null) {
					childrenCount = contacts.size();
				}
			}
		}
		return childrenCount;
	}

	/**
	 * 获得指定组二级List中对应位置的信息
	 * 
	 * @param groupPosition
	 *            组位置
	 * @param childPosition
	 *            组中item的位置
	 * @return 对象
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null instead of throwing for a missing group, a missing member list or an
		// out-of-range position.
		if (groups != null && !groups.isEmpty() && groups.size() > groupPosition) {
			ContactBundle group = (ContactBundle) groups.get(groupPosition);
			if (group != null) {
				List contacts = group.getMembers();
				if (contacts != null && !contacts.isEmpty() && contacts.size() > childPosition) {
					Conversation contact = (Conversation) contacts.get(childPosition);
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * 获得对应组中二级List指定位置item的id
	 * 
	 * @return item的id
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 一级List的单行
	 * 
	 * @param groupPosition
	 *            组位置
	 * @param isExpanded
	 *            是否展开
	 * @param convertView
	 *            view对象
	 * @param parent
	 *            父viewgroup
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.groupitem, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.content_001);
		ImageView img = (ImageView) convertView.findViewById(R.id.ImageView01);
		ContactBundle group = (ContactBundle) getGroup(groupPosition);
		if (group != null)
			text.setText(group.getContact().getGName());
		if (isExpanded) {
			img.setBackgroundResource(R.drawable.btn_browser2);// 展开的图
		} else {
			img.setBackgroundResource(R.drawable.organization_open);// 未展开的图
		}
		// Child rows store a position of 0 or more, so -1 here marks this view as a group row.
		convertView.setTag(R.id.linkmen_addGroup, Integer.valueOf(groupPosition));
		convertView.setTag(R.id.linkmen_addPerson, Integer.valueOf(-1));
		return convertView;
	}

	/**
	 * 获得指定一级List位置处的信息
	 */
	@Override
	public Object getGroup(int groupPosition) {
		if (groups != null && !groups.isEmpty() && groups.size() > groupPosition) {
			return (ContactBundle) groups.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		// A null group list counts as zero groups.
		return groups != null ? groups.size() : 0;
	}

	/**
	 * 获得一级List指定位置的id
	 * 
	 * @return 组的id
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
