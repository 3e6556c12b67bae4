/*
 * Puts an http link to a session's news on the clipboard when the copy entry of the long-press
 * dialog is tapped. The link joins the server IP and HTTP port read from preferences with the news
 * id of the session's first message. A short confirmation toast is then shown and the dialog is
 * closed.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

class CopyLinkClickListener implements View.OnClickListener {
	/**
	 * This is the long-press handler that opened the dialog, and its session supplies the news id.
	 */
	final NewsLongClickListener parent;
	final GravityDialog dialog;

	CopyLinkClickListener(NewsLongClickListener parent, GravityDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		String imIp = PreferenceUtils.getServerIp(IMBaseService.getInstance().getApplicationContext(), 1);
		int imPort = PreferenceUtils.getServerHttpPort(IMBaseService.getInstance(), 1);
		
		StringBuffer sb = new StringBuffer();
		sb.append("http://").append(imIp).append(":").append(imPort);
		String serverPath = sb.toString();
		// The link is the http scheme, IP, colon and port, followed by the showNewsItem.do path
		// and the news id as the newsId value. Only the session's first message is used.
		String link = serverPath + "/mobile/showNewsItem.do?newsId="
						+ ((UserProfile) parent.news.getMessages().get(0)).getNewsID();
		ClipboardManager clip = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(link);
		Toast.makeText(BaseApplication.getInstance(), "复制成功", Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
}
