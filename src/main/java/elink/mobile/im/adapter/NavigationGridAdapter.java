package elink.mobile.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import elink.mobile.im.activity.R;
import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.List;

public class NavigationGridAdapter extends BaseAdapter{
	private Context context;
	private List items;

	private int groupIndex;

	public NavigationGridAdapter(Context context, List items, int groupIndex) {
		this.context = context;
		this.items = items;
		this.groupIndex = groupIndex;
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
		NavigationViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.navigetion_gridview_item,null);
			// Every cell gets the same fixed height, ImageUtil.defaultMaxSize, whatever its
			// content.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,ImageUtil.defaultMaxSize));
			holder = new NavigationViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.text);
			holder.iconView = (ImageView)convertView.findViewById(R.id.image);
			holder.imageItemView = (ImageView) convertView.findViewById(R.id.image_item);
			holder.countView = (TextView) convertView.findViewById(R.id.mesnum_item);
			convertView.setTag(holder);
		} else {
			holder = (NavigationViewHolder)convertView.getTag();
		}
		// This is rewritten on every bind because a recycled view changes position. The tag holds
		// {groupIndex, position} under R.id.navi_lv.
		convertView.setTag(R.id.navi_lv, new int[]{groupIndex,position});
		ChatRecord record = (ChatRecord)items.get(position);
		holder.nameView.setText(record.getAppName());	
		// State 0 loads msgType as a drawable resource id. Otherwise the sender names a file under
		// the app path, and that file is loaded only if it exists and is non-empty.
		if((record.getState() == 0)) {
			// The signature is built from msgType, so Glide caches a separate entry for each type.
			Glide.with(context).load(Integer.valueOf(record.getIconver())).signature(new StringSignature(""+record.getIconver())).into(holder.iconView);
		}else {
			File icon = new File(StoragePaths.appPath + record.getAppId());
			if(icon.exists() && icon.length() > 0){//已存在
				Glide.with(context).load(icon).signature(new StringSignature(""+ record.getIconver() )).into(holder.iconView);
			}
		}
		if(record.getStatus() > 0){
			// The status is shown as a count together with the badge drawable. A status of 0 or
			// less clears only the badge image.
			holder.countView.setText(String.valueOf(record.getStatus()));
			holder.imageItemView.setImageResource(R.drawable.txt_random);
		}else{
			holder.imageItemView.setImageResource(0);
		}
		return convertView;
	}

	public void setItems(List items) {
		this.items = items;
	}

	private class NavigationViewHolder {
		public TextView nameView;
		public ImageView iconView;
		public TextView countView;
		public ImageView imageItemView;
	}
}
