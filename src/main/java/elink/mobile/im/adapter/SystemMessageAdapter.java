/*
 * Displays NoteRecord entries as system_message_item rows. Each row shows an HTML-rendered block
 * with the author and body on separate prefixed lines, plus a formatted modified time. Rows are
 * recycled through a ViewHolder held in the view's tag, so views are looked up once per inflated
 * row.
 */
package elink.mobile.im.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.entity.NoteRecord;
import elink.mobile.im.util.DateUtil;

import java.util.List;

public class SystemMessageAdapter extends BaseListAdapter {
	private List list;

	public SystemMessageAdapter(List list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.system_message_item, null);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.msgcontent_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoteRecord item = (NoteRecord) list.get(position);

		// Null entries skip binding, so the row keeps whatever it showed before.
		if (item != null) {
			// Author and body are joined into markup before Html.fromHtml, so tags inside them
			// render too. For example, a body of "<b>x</b>" shows x in bold.
			holder.contentView.setText(Html.fromHtml("[标题]"+item.getAuthor()+"<br/>[内容]"+item.getBody()));
			holder.timeView.setText(DateUtil.formatChatTime(item
					.getModified(), true));
		}

		return convertView;
	}

	static class ViewHolder {
		TextView timeView;
		TextView contentView;
	}
}
