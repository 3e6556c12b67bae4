/*
 * Finishes one news image download for the enterprise news screen. When the file exists, its path
 * is set on the news item and written to the news database, and then the adapter is refreshed
 * directly. A failure only prints its message.
 */
package elink.mobile.im.activity;

import elink.mobile.im.entity.UserProfile;

import java.io.File;

class NewsAttachmentDownloadCallback extends com.web.client.http.callback.RequestCallback {

    final EnterpriseNewsActicity activity;
    final UserProfile media;

    NewsAttachmentDownloadCallback(EnterpriseNewsActicity activity, UserProfile media) {
        this.activity = activity;
        this.media = media;
    }

    @Override
    public void onSuccess(com.web.client.http.ResponseInfo response) {
        File file = (File) response.result;
        if (file != null && file.exists()) {
            media.setTopicImgPath(file.getAbsolutePath());
            activity.newsDatabase
                    .updateNewsTopicImage(media.getNewsID(), file.getAbsolutePath());
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(com.web.client.exception.RequestException exception, String msg) {
        System.out.println("下载失败，原因：" + msg);
    }

}
