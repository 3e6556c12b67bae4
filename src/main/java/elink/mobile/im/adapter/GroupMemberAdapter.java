/*
 * Renders a group's member list from SystemNotice records. Each row uses the title as the name,
 * the message id as the avatar key for ImageUtil, getStatus for a bracketed online-state label,
 * and getCount for a role label. When no member list is set, count and item lookups fall back to
 * BaseListAdapter's own, and getView leaves the inflated row unfilled. Rows are inflated with the
 * inflater inherited from BaseListAdapter.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.contact.SystemNotice;
import elink.mobile.im.util.ImageUtil;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseListAdapter {	
	private ArrayList members;

	public GroupMemberAdapter(ArrayList list) {
		this.members = list;
	}

	/**
	 * Only replaces the list reference; the caller must trigger the redraw.
	 */
	public void setMembers(ArrayList members) {
		this.members = members;
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {		
		return members != null ? members.get(position) : super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		MemberViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.groupperson_item, null);
			holder = new MemberViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.img);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_buddy_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.roleView = (TextView) convertView.findViewById(R.id.tv_role);
			holder.subtitle = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		if (members != null) {
			String status;
			String role;
			SystemNotice item = (SystemNotice)members.get(position);
			// Clears the avatar background and subtitle of a recycled row before ImageUtil fills
			// them for this member.
			holder.avatar.setBackgroundResource(R.color.transparent);	
			holder.subtitle.setText("");	 
			ImageUtil.displayImage(BaseApplication.getInstance(),item.getMessageId().toString(),
					               holder.avatar,position % 10,holder.subtitle,item.getTitle());
			holder.nameView.setText(item.getTitle());
			// Codes come from LinkmanListAdapter.OnlineStatus; any status other than Online, Busy,
			// Leave or Mute shows "[离线]".
			status = ((SystemNotice)members.get(position)).getStatus()==LinkmanListAdapter.OnlineStatus.Online.getCode() ? "[在线]"
					     : ((SystemNotice)members.get(position)).getStatus()==LinkmanListAdapter.OnlineStatus.Busy.getCode() ? "[忙碌]"
						   : ((SystemNotice)members.get(position)).getStatus()==LinkmanListAdapter.OnlineStatus.Leave.getCode() ? "[离开]" 
							   : ((SystemNotice)members.get(position)).getStatus()==LinkmanListAdapter.OnlineStatus.Mute.getCode() ? "[静音]" : "[离线]";
		    holder.stateView.setText(status);
		    
		    // The count field carries the role level: 0 is creator, 1 is administrator, and every
		    // other value is member.
		    int level = item.getCount(); 
		    switch(level) {
		       case 0:
		    	   role = "创建者 [C]"; 
		    	   break;
		       case 1:
		    	   role = "管理员 [M]";
		    	   break;
		       default:
		    	   role = "[成员 ]"; 
		    }
		    // Level 2 hides the role label, so "[成员 ]" is visible only for levels other than 0, 1
		    // and 2, such as 3.
		    if(item.getCount() == 2) {
		    	holder.roleView.setVisibility(View.GONE);
		    }else {	    	
		    	holder.roleView.setVisibility(View.VISIBLE);
		    }
		    holder.roleView.setText(role);
		}

		return convertView;
	}

	static class MemberViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView roleView;
		TextView stateView; // 离线，在线，忙碌，离开，静音
		TextView subtitle;
	}
}
