/*
 * Finishes image downloads started by NewsMessageHandler. When the file exists, its path is stored
 * on the news item and in the news database, and a MediaRefreshRunnable is then posted with
 * runOnUiThread instead of refreshing the adapter directly. A failure is printed with its message
 * and nothing is updated.
 */
package elink.mobile.im.activity;

import elink.mobile.im.entity.UserProfile;

import java.io.File;

class NewsMediaDownloadCallback extends com.web.client.http.callback.RequestCallback {

    final NewsMessageHandler newsHandler;
    final UserProfile media;

    NewsMediaDownloadCallback(NewsMessageHandler newsHandler, UserProfile profile) {
        this.newsHandler = newsHandler;
        this.media = profile;
    }

    @Override
    public void onSuccess(com.web.client.http.ResponseInfo response) {
        File file = (File) response.result;
        if (file != null && file.exists()) {
            media.setTopicImgPath(file.getAbsolutePath());
            newsHandler.enterpriseNewsActivity.newsDatabase.updateNewsTopicImage(media.getNewsID(),
                    file.getAbsolutePath());
            newsHandler.enterpriseNewsActivity.runOnUiThread(new MediaRefreshRunnable(this));
        }
    }

    @Override
    public void onFailure(com.web.client.exception.RequestException exception, String msg) {
        System.out.println("下载失败，原因：" + msg);
    }

}
