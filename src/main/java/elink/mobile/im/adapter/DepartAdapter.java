/*
 * Shows TokenHolder entries as department rows, each with one TextView in a depart_items layout,
 * using the inflater inherited from BaseListAdapter. Rows are recycled through a ViewHolder stored
 * in the view's tag, so the TextView is looked up only when a row is first inflated.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.entity.TokenHolder;

import java.util.List;

public class DepartAdapter extends BaseListAdapter {
	private List list;

	public DepartAdapter(List list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		// When the list is null, the count and the items come from BaseListAdapter instead.
		return list != null ? list.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : super.getItem(position);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.depart_items, null);
			holder = new ViewHolder();

			holder.departView = (TextView) convertView.findViewById(R.id.depart);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This reads the list directly, so binding relies on a non-null list that holds
		// TokenHolder objects.
		TokenHolder item = (TokenHolder) list.get(position);

		holder.departView.setText(item.getToken());

		return convertView;
	}

	static class ViewHolder {
		TextView departView;
	}
}
