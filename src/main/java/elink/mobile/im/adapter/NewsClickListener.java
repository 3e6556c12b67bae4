/*
 * Opens the news detail screen for a row that shows a single-message session. The session's first
 * message supplies the id, title and image path, and the session's account supplies the display
 * name.
 */
package elink.mobile.im.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elink.mobile.im.activity.NewsActivity;
import elink.mobile.im.contact.TextPair;
import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.UserProfile;

import java.util.List;

class NewsClickListener implements View.OnClickListener {
	final NewsListAdapter adapter;
	final List items;
	final ChatSession news;

	NewsClickListener(NewsListAdapter adapter, List items, ChatSession news) {
		this.adapter = adapter;
		this.items = items;
		this.news = news;
	}

	@Override
	public void onClick(View v) {
		// When the message list is null or empty, nothing happens.
		if (items != null && items.size() > 0) {
			UserProfile item = (UserProfile) news.getMessages().get(0);
			String newsId = item != null ? item.getNewsID() : "";

			TextPair publishedAccount = adapter.database.getPublishedAccount(news.getAccountID());
			// When the session's account has no published record, a fixed fallback name is shown.
			String title = publishedAccount != null ? publishedAccount.getAccountName() : "企业新闻";
			
			String newsTitle = item.getTitle();
			// Sends the same four extras as the enterprise item click: newsId, account, title and
			// imagePath.
			Intent intent = new Intent(adapter.activity, NewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("newsId", newsId);
			bundle.putString("account", title);
			bundle.putString("title", newsTitle);
			bundle.putString("imagePath", item.getTopicImgPath());
			intent.putExtras(bundle);
			adapter.activity.startActivity(intent);
		}

	}
}
