/*
 * Lists LoginInfo groups as together_list_item rows, each with an icon and a name. The list starts
 * empty, and setList replaces it while turning null into a new empty list, so the list is never
 * null. setList does not itself refresh the view, so callers must notify the adapter afterwards.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.contact.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class TogetherListAdapter extends BaseListAdapter {
	private List list = new ArrayList();

	/**
	 * The context argument is neither stored nor used.
	 */
	public TogetherListAdapter(Context context) {
		
	}

	public void setList(List list) {
		this.list = list == null ? new ArrayList() : list;
	}
	@Override
	public int getCount() {
		return list != null ? list.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.together_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.togetherName);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgv_group_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LoginInfo item = (LoginInfo) list.get(position);

		if (item != null) {
			// type 1 shows the group icon, anything else the discussion icon
			int resId = item.getGType().intValue() != 1 ? R.drawable.im_discuss_on_group : R.drawable.im_group;
			// The icon is applied as the view's background; for example, a gType of 2 gets
			// im_discuss_on_group.
			holder.imageView.setBackgroundResource(resId);

			holder.nameView.setText(item.getGName());
			
		}

		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		ImageView imageView;
	}
}
