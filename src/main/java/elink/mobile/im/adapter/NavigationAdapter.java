/*
 * Renders category rows, each with a name, an icon and an embedded grid of the category's apps.
 * The icon comes either from a bundled drawable or from a path under the app storage folder,
 * versioned so that a new icon version reloads. Every bind builds a new grid adapter for the row's
 * apps and position. All grids share the single item-click listener given to the constructor.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;

import elink.mobile.im.activity.R;
import elink.mobile.im.entity.ShareInfo;
import elink.mobile.im.util.StoragePaths;
import elink.mobile.im.view.NavigationGridView;

import java.util.List;

public class NavigationAdapter extends BaseAdapter{
	private Context context;
	private List items ;
	/**
	 * Shared by every row's grid. It may be null, in which case the grids get no listener from
	 * this adapter.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	public NavigationAdapter(Context context, List items, AdapterView.OnItemClickListener itemClickListener) {
		super();
		this.context = context;
		this.items = items;
		this.itemClickListener = itemClickListener;
	}
	/**
	 * Replaces the list reference only. The caller calls notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setItems(List items) {
		this.items = items;
	}
	@Override
	public int getCount() {
		// Requires a non-null list.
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
		NavigationViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_listview_item, null);
            holder = new NavigationViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.gridView = (NavigationGridView)convertView.findViewById(R.id.gridView);
            convertView.setTag(holder);
        } else {
            holder = (NavigationViewHolder) convertView.getTag();
        }
        ShareInfo shareInfo = (ShareInfo) items.get(position);
        holder.name.setText(shareInfo.getCatagoryName());
        // An empty link selects the bundled about_logo drawable. Any other link is appended to
        // StoragePaths.appPath and loaded with StringSignature built from the item id.
        if("".equals(shareInfo.getCatagoryId())){
        	Glide.with(context)
			.load(Integer.valueOf(R.drawable.about_logo))
			.into(holder.icon);
		}else {
			Glide.with(context)
			.load(StoragePaths.appPath + shareInfo.getCatagoryId())
			.signature(new StringSignature(shareInfo.getIconVer()))
			.into(holder.icon);
		}
        // A new grid adapter is created per bind, so a recycled row shows the apps of its current
        // category.
        NavigationGridAdapter navigationGridAdapter = new NavigationGridAdapter(context, shareInfo.getApps(), position);
        holder.gridView.setAdapter(navigationGridAdapter);
        if (itemClickListener != null) {
        	holder.gridView.setOnItemClickListener(itemClickListener);
        }
		return convertView;
	}
	
	private class NavigationViewHolder{
		public TextView name;
		public ImageView icon;
		public NavigationGridView gridView;
	}

}
