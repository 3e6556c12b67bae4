/*
 * Opens the news detail screen for one item of a session. It starts NewsActivity with four string
 * extras: the news id, the account display name, the item title and its topic image path.
 */
package elink.mobile.im.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elink.mobile.im.activity.NewsActivity;
import elink.mobile.im.contact.TextPair;
import elink.mobile.im.entity.UserProfile;

class EnterpriseNewsClickListener implements View.OnClickListener {
	final EnterpriseNewsAdapter adapter;
	final UserProfile news;

	EnterpriseNewsClickListener(EnterpriseNewsAdapter adapter, UserProfile news) {
		this.adapter = adapter;
		this.news = news;
	}

	@Override
	public void onClick(View v) {
		String newsId = news != null ? news.getNewsID() : "";

		TextPair publishedAccount = adapter.database.getPublishedAccount(adapter.account);
		// The display name is the published account's name for the adapter's account id. When no
		// such record exists, a fixed fallback name is used.
		String title = publishedAccount != null ? publishedAccount.getAccountName() : "示例公司";
		String newsTitle = news.getTitle();
		Intent intent = new Intent(adapter.activity, NewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsId", newsId);
		bundle.putString("account", title);
		bundle.putString("title", newsTitle);
		bundle.putString("imagePath", news.getTopicImgPath());
		intent.putExtras(bundle);
		adapter.activity.startActivity(intent);

	}
}
