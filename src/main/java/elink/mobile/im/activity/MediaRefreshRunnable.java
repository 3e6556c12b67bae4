/*
 * Tells the news adapter its data changed; NewsMediaDownloadCallback runs it on the UI thread
 * after storing an image.
 */
package elink.mobile.im.activity;

class MediaRefreshRunnable implements Runnable {

    final NewsMediaDownloadCallback download;

    MediaRefreshRunnable(NewsMediaDownloadCallback download) {
        this.download = download;
    }

    @Override
    public void run() {
        download.newsHandler.enterpriseNewsActivity.adapter.notifyDataSetChanged();
    }

}
