/*
 * Handles a long press on an item row by showing a dialog with delete and copy-link entries. Each
 * entry's handler receives this object, for the adapter and the item, and the dialog, so it can
 * close it after acting.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.entity.UserProfile;

class EnterpriseNewsLongClickListener implements View.OnLongClickListener {
	final EnterpriseNewsAdapter adapter;
	final UserProfile news;

	EnterpriseNewsLongClickListener(EnterpriseNewsAdapter adapter, UserProfile news) {
		this.adapter = adapter;
		this.news = news;
	}

	@Override
	public boolean onLongClick(View v) {
		final GravityDialog dialog = new GravityDialog(adapter.activity, R.layout.delete_copy_dialog);
		dialog.show();
		TextView deleteView = (TextView) dialog.findViewById(R.id.delete);
		TextView copyLinkView = (TextView) dialog.findViewById(R.id.copy);
		// Both handlers reach the item through this listener's news field, and both share the one
		// dialog instance.
		copyLinkView.setOnClickListener(new EnterpriseCopyLinkClickListener(this, dialog));
		deleteView.setOnClickListener(new EnterpriseDeleteClickListener(this, dialog));

		// Returning true consumes the long press, so the click listener on the row does not
		// fire.
		return true;
	}

}
