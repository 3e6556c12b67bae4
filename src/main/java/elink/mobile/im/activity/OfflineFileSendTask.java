/*
 * Sends a chosen file as an offline file message under a display name given by the caller. The
 * background step hashes the file passed to execute and builds a text protocol carrying that hash
 * and the name. The UI-thread step adds the message to the chat and hands the protocol and file to
 * the activity's sender, both linked by one random UUID.
 */
package elink.mobile.im.activity;

import android.os.AsyncTask;

import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.protocol.request.Protocol0x0815;

import java.io.File;
import java.util.UUID;

class OfflineFileSendTask extends AsyncTask<Object, Void, Object[]> {
	
	final TogetherChatActivity activity;
	final String fileName;
	final File file;
	
	OfflineFileSendTask(TogetherChatActivity activity, String fileName, File file) {
		this.activity = activity;
		this.fileName = fileName;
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
			// The hash comes from the file passed to execute, while the upload below uses the
			// constructor's file, so both must be the same file.
			File tempFile = (File) key[0];
			String fileMD5 = FileUtils.computeMd5(tempFile);
			UUID msgUUID = UUID.randomUUID();
			String xmlContent = "filter(TOfflineFile){" + fileMD5 + "|" + fileName + "}";
			Protocol0x0815 tempRequest = activity.buildTextProtocol(xmlContent);
			data = new Object[] { fileMD5, tempRequest, msgUUID };
		}
		return data;
	}
	
	protected void sendOfflineFile(Object[] data) {
		// With no execute argument the array is null and nothing is added or sent.
		if (data != null && data.length == 3) {
			String fileMD5 = (String) data[0];
			String uuid = data[2].toString();
			Protocol0x0815 tempRequest = (Protocol0x0815) data[1];
			activity.addMessage(uuid, tempRequest, false, file.getAbsolutePath(), "4");
			activity.sendFileWithProtocol(tempRequest, file, fileName, fileMD5, "1", true, 4, uuid);
		}
	}
	
}
