/*
 * Shows KeyValuePair entries as organization rows with a fixed icon and the entry's key as the
 * label. Inflated rows are reused through a view holder stored in the tag.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.entity.KeyValuePair;

import java.util.List;

public class OrganizationAdapter extends BaseListAdapter {

	/**
	 * The caller's list reference, which may be null.
	 */
	private List items;

	static class OrganizationViewHolder {
		ImageView imageView;
		TextView nameView;
	}

	public OrganizationAdapter(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// With a null list, the count comes from BaseListAdapter.
		return items != null ? items.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : super.getItem(position);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrganizationViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.organization_items, null);
			viewHolder = new OrganizationViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OrganizationViewHolder) convertView.getTag();
		}
		// The icon is set as a background and is the same for every row.
		viewHolder.imageView.setBackgroundResource(R.drawable.organization_open);
		// Only the key is shown. This adapter does not use the value.
		viewHolder.nameView.setText(((KeyValuePair) items.get(position)).getKey());
		return convertView;
	}
}
