package elink.mobile.im.activity;

import elink.mobile.im.entity.NewsMedia;

import java.io.File;

/**
 * Stores a downloaded file's path on the media item and in the database, keyed by the item's
 * avatar name.
 */
class NewsAttachmentDownloadCallback extends com.b.a.c.a.d {

    final EnterpriseNewsActicity activity;
    final NewsMedia media;

    NewsAttachmentDownloadCallback(EnterpriseNewsActicity activity, NewsMedia media) {
        this.activity = activity;
        this.media = media;
    }

    @Override
    public void a(com.b.a.c.e response) {
        File file = (File) response.a;
        // A null or missing file changes nothing. Failures are only printed.
        if (file != null && file.exists()) {
            media.setSignature(file.getAbsolutePath());
            activity.newsDatabase
                    .updateImagePath(media.getAvatar(), file.getAbsolutePath());
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void a(com.b.a.b.b_2 exception, String msg) {
        System.out.println("下载失败，原因：" + msg);
    }

}
