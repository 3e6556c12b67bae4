/*
 * Same offline-file flow as OfflineFileSendTask, except the name shown and sent is the file's own
 * name rather than one passed in. The background step computes the MD5 and builds the
 * filter(TOfflineFile){md5|name} text protocol. onPostExecute then adds the chat entry under a
 * fresh UUID and starts the send.
 */
package elink.mobile.im.activity;

import android.os.AsyncTask;

import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.protocol.request.Protocol0x0815;

import java.io.File;
import java.util.UUID;

class OfflineFileUploadTask extends AsyncTask<Object, Void, Object[]> {
	
	final TogetherChatActivity activity;
	
	final File file;
	
	OfflineFileUploadTask(TogetherChatActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}
	
	@Override
	protected Object[] doInBackground(Object... key) {
		return prepareFileInfo(key);
	}
	
	@Override
	protected void onPostExecute(Object[] data) {
		sendOfflineFile(data);
	}
	
	protected Object[] prepareFileInfo(Object... key) {
		Object[] data = null;
		if (key != null && key.length > 0) {
			File tempFile = (File) key[0];
			String fileMD5 = FileUtils.computeMd5(tempFile);
			UUID msgUUID = UUID.randomUUID();
			// The name here comes from the hashed execute argument, but the send below uses the
			// field's name, so both must refer to one file.
			String xmlContent = "filter(TOfflineFile){" + fileMD5 + "|" + tempFile.getName() + "}";
			Protocol0x0815 tempRequest = activity.buildTextProtocol(xmlContent);
			data = new Object[] { fileMD5, tempRequest, msgUUID };
		}
		return data;
	}
	
	protected void sendOfflineFile(Object[] data) {
		if (data != null && data.length == 3) {
			String fileMD5 = (String) data[0];
			String uuid = data[2].toString();
			Protocol0x0815 tempRequest = (Protocol0x0815) data[1];
			activity.addMessage(uuid, tempRequest, false, file.getAbsolutePath(), "4");
			activity.sendFileWithProtocol(tempRequest, file, file.getName(), fileMD5, "1", true, 4, uuid);
		}
	}
	
}
