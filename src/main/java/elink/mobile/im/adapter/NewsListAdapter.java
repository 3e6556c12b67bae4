/*
 * Lists news sessions, one per row. A session with one message shows its title, topic and image
 * directly. A session with several messages embeds a ListView driven by an EnterpriseNewsAdapter.
 * Every row also shows the session's send time. Single-message rows get click and long-press
 * listeners that open, delete or copy the news. updateNews merges a fresh batch by replacing
 * entries that have the same message id.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import elink.mobile.im.activity.EnterpriseNewsActicity;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.util.TimeFormatter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.util.ListViewUtils;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseListAdapter {

	/**
	 * Starts empty, but the constructor replaces it with the caller's list, which may be null.
	 * getCount then falls back to the base class.
	 */
	private List newsList = new ArrayList();
	/**
	 * Opened for the user name stored in preferences. The row listeners share it for lookups and
	 * deletes.
	 */
	MessageDatabase database;
	EnterpriseNewsActicity activity;

	public NewsListAdapter(List newsList, EnterpriseNewsActicity enterpriseNewsActicity) {
		this.newsList = newsList;

		String username = PreferenceUtils.getUserName(BaseApplication.getInstance());
		database = MessageDatabase.getInstance(BaseApplication.getInstance(), username);

		activity = enterpriseNewsActicity;
	}

	/**
	 * A null argument is ignored and the current list is kept.
	 */
	public void setNewsList(List newsList) {
		if (newsList != null) {
			this.newsList = newsList;
		}
	}

	/**
	 * Removes every entry whose message id equals that of the batch's first session, then appends
	 * the whole batch. Only the first session of the batch is matched. For example, ids [A, B, A]
	 * with batch [A'] remove index 0, step back so the shifted B is checked, remove the second A,
	 * and end as [B, A'].
	 */
	public void updateNews(List tmpNews) {
		if (tmpNews != null && !tmpNews.isEmpty()) {
			for (int i = 0; i < newsList.size(); i++) {
				if (((ChatSession) newsList.get(i)).getMessageID().equals(((ChatSession) tmpNews.get(0)).getMessageID())) {
					newsList.remove(i);
					// Stepping back re-checks the index that the next element shifted into after
					// the removal.
					i--;
				}
			}
			newsList.addAll(tmpNews);
		}
	}

	@Override
	public int getCount() {
		return newsList != null ? newsList.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return newsList != null ? newsList.get(position) : super.getItem(position);
	}

	/**
	 * Type 1 is a session with more than one message and type 0 is everything else. Keeping two
	 * types stops single-card and nested-list rows from being recycled into each other.
	 */
	@Override
	public int getItemViewType(int position) {
		return newsList != null && ((ChatSession) newsList.get(position)).getMessages().size() > 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatSession news = (ChatSession) newsList.get(position);
		List items = news.getMessages();
		int size = items == null ? 0 : items.size();
		NewsViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new NewsViewHolder();
			// The layout is picked from the message count, in step with getItemViewType, so a
			// recycled view has the holder fields its type needs.
			if (size > 1) {
				convertView = inflater.inflate(R.layout.a_news_item_list, null);
				viewHolder.multiNewsLayout = (LinearLayout) convertView.findViewById(R.id.news_lin_a);
				viewHolder.newsListView = (ListView) convertView.findViewById(R.id.news_item_list);
			} else {
				if (size >= 0) {
					convertView = inflater.inflate(R.layout.b_news_item, null);
					viewHolder.singleNewsLayout = (LinearLayout) convertView.findViewById(R.id.news_lin_b);
					viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					viewHolder.topicView = (TextView) convertView.findViewById(R.id.tv_topic);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgv_topicImg);
				}
			}
			// The time view is looked up after either layout is inflated, since every row shows
			// the send time.
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NewsViewHolder) convertView.getTag();
		}

		if (size > 1) {
			// A new nested adapter is created on each bind and given this session's account id for
			// its click handling.
			EnterpriseNewsAdapter newsItemAdapter = new EnterpriseNewsAdapter(activity, news.getAccountID());
			viewHolder.newsListView.setAdapter(newsItemAdapter);
			((EnterpriseNewsAdapter) viewHolder.newsListView.getAdapter()).setItems(items);
			((EnterpriseNewsAdapter) viewHolder.newsListView.getAdapter()).notifyDataSetChanged();
			// Called only after the nested adapter holds this session's items and has been
			// notified.
			ListViewUtils.setListViewHeightBasedOnChildren(viewHolder.newsListView);
		} else {
			// With no messages, only the send time below is set. The other fields and the
			// listeners stay as the recycled view left them.
			if (size > 0) {
				ChatSession _news = (ChatSession) newsList.get(position);
				UserProfile item = (UserProfile) items.get(0);
				viewHolder.titleView.setText(item.getTitle());
				viewHolder.topicView.setText(item.getTopic());
				// Prefer the cached topic image, fall back to the remote image URL
				File file = new File(StoragePaths.newsTopicImgPath + item.getNewsID());
				// The cached file is used only when it exists and is non-empty. A zero-length file
				// falls through to the URL from getTopicImgPath.
				if (file.exists() && (file.length() > 0)) {
					Glide.with(activity)
							.load(file)
							.into(viewHolder.imageView);
				} else {
					String imgurl = item.getTopicImgPath();
					// With no cached file and no URL, the image view is cleared.
					if (imgurl != null && !"".equals(imgurl)) {
						Glide.with(activity)
								.load(imgurl)
								.into(viewHolder.imageView);
					} else {
						viewHolder.imageView.setImageDrawable(null);
					}
				}
				// Listeners are replaced on each bind so that they refer to the session now shown.
				viewHolder.singleNewsLayout.setOnClickListener(new NewsClickListener(this, items, _news));
				viewHolder.singleNewsLayout.setOnLongClickListener(new NewsLongClickListener(this, _news));
			}
		}
		String sendTime = TimeFormatter.format(news.getCreateTime().getTime());
		viewHolder.timeView.setText(sendTime);
		return convertView;
	}

	static class NewsViewHolder {
		TextView timeView;

		LinearLayout multiNewsLayout;
		ListView newsListView;

		LinearLayout singleNewsLayout;
		TextView titleView;
		TextView topicView;
		ImageView imageView;
	}

}
