/*
 * Deletes a news session when the delete entry of the long-press dialog is tapped. It removes the
 * session's detail rows and their cached topic images, asks the activity to reload the list, and
 * closes the dialog.
 */
package elink.mobile.im.adapter;

import android.view.View;

import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.List;

class DeleteNewsClickListener implements View.OnClickListener {
	final NewsLongClickListener parent;
	final GravityDialog dialog;

	DeleteNewsClickListener(NewsLongClickListener parent, GravityDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Details are read before any row is deleted, because the cached image file names come
		// from their news ids.
		List detailList = parent.adapter.database.getNewsDetails(parent.news.getMessageID());
		if (detailList != null && !detailList.isEmpty()) {
			for (Object detail : detailList) {
				File file = new File(StoragePaths.newsTopicImgPath + ((UserProfile) detail).getNewsID());
				if (file.exists()) {
					file.delete();
				}
			}
		}
		parent.adapter.database.deleteNewsDetails(parent.news.getMessageID());
		parent.adapter.database.deleteNews(parent.news.getMessageID());
		parent.adapter.activity.onLoadMore();
		dialog.dismiss();
	}
}
