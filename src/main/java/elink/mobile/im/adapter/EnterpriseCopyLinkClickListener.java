/*
 * Puts an http link to one news item on the clipboard when the copy entry of the item's long-press
 * dialog is tapped. The link joins the server IP and HTTP port read from preferences with the
 * item's news id. A short confirmation toast is then shown and the dialog is closed.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

class EnterpriseCopyLinkClickListener implements View.OnClickListener {
	final EnterpriseNewsLongClickListener parent;
	final GravityDialog dialog;

	EnterpriseCopyLinkClickListener(EnterpriseNewsLongClickListener parent, GravityDialog dialog) {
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
		// Unlike the session variant, the news id comes straight from the single item the row
		// shows, not from a session's first message.
		String link = serverPath + "/mobile/showNewsItem.do?newsId=" + parent.news.getNewsID();
		ClipboardManager clip = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(link);
		Toast.makeText(BaseApplication.getInstance(), "复制成功", Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
}
