/*
 * Prepares an offline file for sending in two steps. doInBackground computes the file's MD5 off
 * the UI thread and builds a Protocol0x0847 whose command text names the MD5 and the file name
 * under a fresh random UUID. onPostExecute then runs on the UI thread, adds the message to the
 * chat as type "6", and starts the upload through sendFileMessage.
 */
package elink.mobile.im.activity;

import android.os.AsyncTask;

import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.protocol.request.Protocol0x0847;

import java.io.File;
import java.util.UUID;

/**
 * 异步任务：计算文件MD5并构建离线文件协议包，完成后添加到界面并发送文件。
 */
class OfflineFileSendTask2 extends
            AsyncTask<Object, Void, Object[]> {

        final ChatFragment fragment;
        final File file;
        final long sendTime;

        OfflineFileSendTask2(ChatFragment chatFragment, File file,
                long date) {
            this.fragment = chatFragment;
            this.file = file;
            this.sendTime = date;
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            return prepareFileData(params);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            handleResult(result);
        }

        protected Object[] prepareFileData(Object... params) {
            Object[] result = null;
            // Returns null when no file is passed to execute, which makes handleResult do nothing.
            // The MD5 and command come from params[0], while the path and name used later come
            // from the constructor's file, so the two agree only when the same file is given to
            // both.
            if (params != null && params.length > 0) {
                File file = (File) params[0];
                String fileMd5 = FileUtils.computeMd5(file);
                UUID entityId = UUID.randomUUID();
                String command = "filter(TOfflineFile){" + fileMd5 + "|" + file.getName() + "}";
                Protocol0x0847 protocol = fragment.buildProtocol(
                        entityId, command, fragment.friendUser.getEmployeeId());
                result = new Object[]{fileMd5, protocol};
            }
            return result;
        }

        protected void handleResult(Object[] result) {
            // The result must be the two-element array built above, with the MD5 first and the
            // protocol second.
            if (result != null && result.length == 2) {
                String fileMd5 = (String) result[0];
                Protocol0x0847 protocol = (Protocol0x0847) result[1];
                // 添加到内容界面中
                fragment.addSentMessage(protocol, false,
                        file.getAbsolutePath(), "6", sendTime, 0L);
                // 发送文件
                fragment.sendFileMessage(protocol, file, file.getName(), fileMd5,
                        "1", false, 6);
            }
        }
    }
