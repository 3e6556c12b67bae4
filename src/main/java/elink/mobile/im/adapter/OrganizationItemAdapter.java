/*
 * Shows Contact entries as rows with a fixed organization icon and each contact's department name.
 * Inflated rows are reused through a view holder stored in the tag.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.contact.Contact;

import java.util.List;

public class OrganizationItemAdapter extends BaseListAdapter {

	/**
	 * The caller's list reference, which may be null. The count then comes from the base class.
	 */
	private List items;

	static class OrganizationItemViewHolder {
		ImageView iconView;
		TextView nameView;
	}

	public OrganizationItemAdapter(List items) {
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
		OrganizationItemViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.organization_item, null);
			viewHolder = new OrganizationItemViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OrganizationItemViewHolder) convertView.getTag();
		}
		// Unlike OrganizationAdapter, the icon is set as the image source, not the background.
		viewHolder.iconView.setImageResource(R.drawable.organization_open);
		// Items must be Contact instances, because any other type fails this cast.
		viewHolder.nameView.setText(((Contact) items.get(position)).getDepartName());
		return convertView;
	}

}
