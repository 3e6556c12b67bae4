package elink.mobile.im.activity;

import elink.mobile.im.entity.NewsMedia;

import java.io.File;

/**
 * Records a downloaded news image for the handler's activity.
 */
class NewsMediaDownloadCallback extends com.b.a.c.a.d {

    final NewsMessageHandler newsHandler;
    final NewsMedia media;

    NewsMediaDownloadCallback(NewsMessageHandler newsHandler, NewsMedia profile) {
        this.newsHandler = newsHandler;
        this.media = profile;
    }

    @Override
    public void a(com.b.a.c.e response) {
        File file = (File) response.a;
        if (file != null && file.exists()) {
            // The path is kept on the media item and in the database under the image name, then
            // the list is redrawn on the UI thread.
            media.setSignature(file.getAbsolutePath());
            newsHandler.enterpriseNewsActivity.newsDatabase.updateImagePath(media.getAvatar(),
                    file.getAbsolutePath());
            newsHandler.enterpriseNewsActivity.runOnUiThread(new MediaRefreshRunnable(this));
        }
    }

    @Override
    public void a(com.b.a.b.b_2 exception, String msg) {
        System.out.println("下载失败，原因：" + msg);
    }

}
