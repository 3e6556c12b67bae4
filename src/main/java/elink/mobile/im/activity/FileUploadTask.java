/*
 * Sends a file as an offline-file chat message in two steps. First the MD5 and the message text
 * are built on a background thread. Then, on the main thread, the message is added to the list and
 * the upload starts. The file passed to execute is the one hashed, while the file field supplies
 * the path and name, so both must be the same file.
 */
package elink.mobile.im.activity;

import android.os.AsyncTask;

import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.protocol.request.Protocol0x0815;

import java.io.File;
import java.util.UUID;

class FileUploadTask extends AsyncTask {
    final TogetherChatActivity activity;
    final File file;

    FileUploadTask(TogetherChatActivity activity, File file) {
        super();
        this.activity = activity;
        this.file = file;
    }

    // Builds the offline-file message for the given file on a background thread.
    protected Object[] prepareUpload(Object... params) {
        if (params != null && params.length > 0) {
            File file = (File) params[0];
            String md5 = FileUtils.computeMd5(file);
            UUID id = UUID.randomUUID();
            // For MD5 'abc' and file 'a.txt', the text is 'filter(TOfflineFile){abc|a.txt}'.
            String content = "filter(TOfflineFile){" + md5 + "|" + file.getName() + "}";
            Protocol0x0815 sendProtocol = activity.buildTextProtocol(content);
            // The order matters: sendUpload reads the MD5 at index 0, the protocol at 1 and the ID
            // at 2.
            Object[] result = new Object[]{md5, sendProtocol, id.toString()};
            return result;
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return prepareUpload(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        sendUpload((Object[]) result);
    }

    protected void sendUpload(Object[] params) {
        // A null result, from an empty parameter list, sends nothing.
        if (params != null && params.length == 3) {
            String md5 = (String) params[0];
            String path = "0";
            String msgId = (String) params[2];
            Protocol0x0815 sendProtocol = (Protocol0x0815) params[1];
            activity.addMessage(msgId, sendProtocol, false, file.getAbsolutePath(), "6");
            activity.sendFileWithProtocol(sendProtocol, file, file.getName(), md5, path, true, 0x06, msgId);
        }
    }
}
