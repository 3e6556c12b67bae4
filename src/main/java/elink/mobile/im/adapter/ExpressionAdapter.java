/*
 * Supplies the rows of an emoji picker list from a list of EmojiItem objects. Each row is inflated
 * once, and its icon and label are cached in a view holder stored as the view's tag, so recycled
 * rows skip the findViewById lookups.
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
import elink.mobile.im.entity.EmojiItem;

import java.util.List;

public class ExpressionAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List items;

	public ExpressionAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpressionViewHolder holder = null;
		EmojiItem item = (EmojiItem) items.get(position);
		if (convertView == null) {
			holder = new ExpressionViewHolder();
			convertView = inflater.inflate(R.layout.expression_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_id);
			holder.label = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(holder);
		} else {
			holder = (ExpressionViewHolder) convertView.getTag();
		}
		// A resource id of -1 marks the delete entry, which is drawn with the chat_del drawable
		// instead of an emoji image.
		if (item.getResId() == -1) {
			holder.icon.setBackgroundResource(R.drawable.chat_del);
		} else {
			holder.icon.setBackgroundResource(item.getResId());
		}
		holder.label.setText(item.getName());
		return convertView;
	}

	/**
	 * Holds one row's child views. It is attached with setTag on inflation and read back with
	 * getTag when a row is recycled.
	 */
	class ExpressionViewHolder {
		ImageView icon;
		TextView label;
	}
}
