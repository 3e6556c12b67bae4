/*
 * Adapts a list of MessageExtra entries to icon-and-label rows, reusing inflated rows through a
 * view holder stored in the tag. Each entry's type also serves as the drawable resource id of its
 * icon.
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
import elink.mobile.im.entity.MessageExtra;

import java.util.ArrayList;

public class IconTextAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as the caller's reference, not copied, so changes show after notifyDataSetChanged.
	 */
	private ArrayList items;

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	public IconTextAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view asks getView for no rows in that case.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? (MessageExtra) items.get(position) : null;

	}

	@Override
	public long getItemId(int position) {
		return items != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.add_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.itemImg);
			holder.textView = (TextView) convertView.findViewById(R.id.itemTxt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getType must be a valid drawable resource id, because setImageResource treats the value
		// as one.
		holder.imageView.setImageResource(((MessageExtra)items.get(position)).getType());
		holder.textView.setText(((MessageExtra)items.get(position)).getText());
		return convertView;
	}
}
