/*
 * Backs a grid of group members in which the last list entry is a placeholder "add" cell rather
 * than a member. That cell shows the add icon only when setPermissions has granted add or manage
 * rights. Every other cell loads the member's avatar through ImageUtil using the message id. It
 * also shows the title shortened by ellipsize to eight width units.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.contact.SystemNotice;
import elink.mobile.im.util.ImageUtil;

import java.util.List;

public class GroupGridAdapter extends BaseAdapter {
	private Context context;
	private boolean canAdd;
	private boolean canManage;
	private List members;

	public GroupGridAdapter(Context context, List members) {
		this.context = context;
		this.members = members;
	}

	/**
	 * Both flags default to false, which hides the add cell's icon until this is called. The
	 * change shows only on cells bound afterwards.
	 */
	public void setPermissions(boolean canAdd, boolean canManage) {
		this.canAdd = canAdd;
		this.canManage = canManage;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.groupdata_grideview_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_gridview_item);
			holder.nameLabel = (TextView) convertView.findViewById(R.id.tv_ivname);
			holder.detailLabel = (TextView) convertView.findViewById(R.id.tv_gridview_item);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// The last entry is never read or cast to SystemNotice; its cell only toggles the add icon
		// and hides both labels.
		if (position == members.size() - 1) {
			if (!canAdd && !canManage)
				holder.icon.setVisibility(View.GONE);
			else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setBackgroundResource(R.drawable.add_group_cycle);
			}
			holder.nameLabel.setVisibility(View.GONE);
			holder.detailLabel.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			// Clears any add icon left over when a recycled add cell is reused for a member.
			holder.icon.setBackgroundResource(0);
			holder.detailLabel.setVisibility(View.VISIBLE);
			String content = ((SystemNotice) members.get(position)).getMessageId().toString();
			String name = ellipsize(((SystemNotice) members.get(position)).getTitle(), 8);
			ImageUtil.displayImage(context, content, holder.icon, position % 10, holder.nameLabel, name);
			holder.detailLabel.setText(name);
		}
		return convertView;
	}

	/**
	 * Shortens input to at most max width units and appends ".." when it cuts. A char with code
	 * 161 or higher counts as 2 units, any other as 1. With max 8, "abcdefghij" (width 10) keeps
	 * chars while width plus 2 stays at or below 8, giving "abcdef..". Five 2-unit chars keep
	 * three plus "..". Null is returned as null. Input whose trimmed width fits is returned
	 * untrimmed.
	 */
	public String ellipsize(String input, int max) {
		String output = input;
		if (output != null) {
			String ellip = "..";
			int ellipsisLen = ellip.length();
			StringBuffer name = new StringBuffer();
			char[] inputArray = input.trim().toCharArray();
			int maxLen = 0;
			for (int x = 0; x < inputArray.length; x++) {
				if (inputArray[x] >= 161) {
					maxLen += 2;
				} else {
					maxLen += 1;
				}
			}
			// Tracing "abcdefghij": after "f" the width is 6 and 6+2=8 passes; "g" makes 7+2=9, so
			// the loop breaks.
			if (maxLen > max) {
				maxLen = 0;
				for (int i = 0; i < inputArray.length; i++) {
					if (inputArray[i] >= 161) {
						maxLen += 2;
						if (maxLen + ellipsisLen > max) {
							break;
						} else {
							name.append(inputArray[i]);
						}
					} else {
						maxLen += 1;
						if (maxLen + ellipsisLen > max) {
							break;
						} else {
							name.append(inputArray[i]);
						}
					}
				}
				name.append(ellip);
				output = name.toString();
			}
		}
		return output;
	}

	class GridViewHolder {
		ImageView icon;
		TextView nameLabel;
		TextView detailLabel;
	}

}
