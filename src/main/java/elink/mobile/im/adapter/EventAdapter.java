/*
 * Lists DownloadTask entries as event_item rows that show a start time and a title. Rows are
 * recycled through a ViewHolder kept in the view's tag. Each bind fetches and casts the entry
 * again, so the list must hold DownloadTask objects and must not be null while rows are drawn.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.entity.DownloadTask;

import java.text.SimpleDateFormat;
import java.util.List;

public class EventAdapter extends BaseListAdapter {
	private List list;
	public EventAdapter(List list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_item, null);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView
					.findViewById(R.id.time);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The start date becomes a Long millisecond value printed as 24-hour hours and minutes in
		// the default time zone. For example, 3600000 prints "01:00" when that zone is UTC.
		holder.timeView.setText(new SimpleDateFormat("HH:mm").format(Long.valueOf(((DownloadTask)list.get(position)).getStartDate())));
        holder.titleView.setText(((DownloadTask)list.get(position)).getTitle());

		return convertView;
	}

	static class ViewHolder {
		TextView timeView;
		TextView titleView;
	}
}
