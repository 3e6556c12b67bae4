/*
 * Lists the news items of one session inside a row of the outer news list, showing each item's
 * title and cached topic image. The items arrive through setItems. Each bound row gets fresh click
 * and long-press listeners that hold its item, and those listeners reach back into this adapter's
 * database, activity and account fields. Headline items get their own layout.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import elink.mobile.im.activity.EnterpriseNewsActicity;
import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnterpriseNewsAdapter extends BaseListAdapter {

	private List items = new ArrayList();
	EnterpriseNewsActicity activity;
	private int layoutStyle;
	private int textStyle;
	/**
	 * Opened for the user name stored in preferences. The row listeners share it for account
	 * lookups and deletion.
	 */
	MessageDatabase database;
	/**
	 * The session's account id. The click listener uses it to look up the published account name.
	 */
	String account;

	public EnterpriseNewsAdapter(EnterpriseNewsActicity context, String account) {
		String username = PreferenceUtils.getUserName(BaseApplication.getInstance());
		database = MessageDatabase.getInstance(BaseApplication.getInstance(), username);
		activity = context;
		layoutStyle = BaseApplication.getActivityScreenDimension(context, 0);
		textStyle = BaseApplication.getActivityScreenDimension(context, 1);
		this.account = account;
	}

	public void setItems(List items) {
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
	public int getItemViewType(int position) {
		// Headline items (flag 1) are type 0 and all others are type 1. This matches the two
		// layouts chosen in getView, so a recycled row keeps the layout its type needs.
		return items != null && ((UserProfile) items.get(position)).getIsHeadLine() == 1 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserProfile item = (UserProfile) items.get(position);
		if (item != null) {
			EnterpriseNewsViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new EnterpriseNewsViewHolder();
				// Type 1 items are headlines with their own layout
				if (item.getIsHeadLine() == 1) {
					convertView = inflater.inflate(R.layout.a_news_headline_item, null);
				} else {
					convertView = inflater.inflate(R.layout.a_news_item, null);
				}
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgv_topicImg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (EnterpriseNewsViewHolder) convertView.getTag();
			}
			loadImage(item, viewHolder.imageView);
			viewHolder.titleView.setText(item.getTitle());
			// New listeners are attached on each bind, so a recycled row acts on the item it now
			// shows and not the one it was created for.
			convertView.setOnLongClickListener(new EnterpriseNewsLongClickListener(this, item));
			convertView.setOnClickListener(new EnterpriseNewsClickListener(this, item));
		}
		return convertView;
	}

	static class EnterpriseNewsViewHolder {
		TextView titleView;
		ImageView imageView;
	}

	/**
	 * Only a cached, non-empty file named by the avatar field is loaded. If there is none, the
	 * view is cleared.
	 */
	private void loadImage(UserProfile news, ImageView imageView) {
		// The file name is the item's news id under newsTopicImgPath. Clearing the drawable stops
		// a recycled row from keeping the previous item's picture.
		String imageName = news.getNewsID();
		File file = new File(StoragePaths.newsTopicImgPath + imageName);
		if (file.exists() && !(file.length() == 0)) {
			Glide.with(activity)
					.load(file)
					.into(imageView);
		} else {
			imageView.setImageDrawable(null);
		}
	}

}
