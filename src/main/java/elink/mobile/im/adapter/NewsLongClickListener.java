/*
 * Handles a long press on a single-message session row by showing the delete and copy-link dialog.
 * It attaches handlers that act on this listener's session and adapter, and each handler dismisses
 * the shared dialog when it is done.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.entity.ChatSession;

class NewsLongClickListener implements View.OnLongClickListener {
	final NewsListAdapter adapter;
	/**
	 * The session of the pressed row. The copy handler takes its first message, and the delete
	 * handler takes its message id.
	 */
	final ChatSession news;

	NewsLongClickListener(NewsListAdapter adapter, ChatSession news) {
		this.adapter = adapter;
		this.news = news;
	}

	@Override
	public boolean onLongClick(View v) {
		final GravityDialog dialog = new GravityDialog(adapter.activity, R.layout.delete_copy_dialog);
		dialog.show();
		TextView deleteView = (TextView) dialog.findViewById(R.id.delete);
		TextView copyLinkView = (TextView) dialog.findViewById(R.id.copy);
		copyLinkView.setOnClickListener(new CopyLinkClickListener(this, dialog));
		deleteView.setOnClickListener(new DeleteNewsClickListener(this, dialog));

		// Returning true consumes the long press, so the view's click handling does not
		// run when the press is released.
		return true;
	}
}
