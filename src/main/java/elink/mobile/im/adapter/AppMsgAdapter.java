/*
 * Binds a list of FileRecord entries to appmsg_item rows that show a title, the content and the
 * push time. The caller's list is held by reference, so changes made to it show up once the
 * adapter is notified. getView inflates a row only when no recycled view is offered. It then
 * caches the row's three TextViews in a ViewHolder stored as the view's tag and reuses them on
 * later calls.
 */
package elink.mobile.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elink.mobile.im.activity.AppMsgActivity;
import elink.mobile.im.activity.R;
import elink.mobile.im.entity.FileRecord;
import elink.mobile.im.util.DateUtil;

import java.util.List;

public class AppMsgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List items = null;

	public AppMsgAdapter(AppMsgActivity context, List data) {
		
		this.inflater = LayoutInflater.from(context);

		items = data;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		FileRecord item = (FileRecord) items.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.appmsg_item, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.msg_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.msg_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(item.getTitle());
		viewHolder.content.setText(item.getContent());
		viewHolder.time.setText(DateUtil.formatChatTime(item.getPushtime(), true));


		return convertView;
	}
}
