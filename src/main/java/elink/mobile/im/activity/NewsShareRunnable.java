package elink.mobile.im.activity;

/**
 * Shares the news page to WeChat off the UI thread: the thumbnail is loaded with Glide's blocking
 * get(), which refuses to run on the main thread.
 */
class NewsShareRunnable implements Runnable {

    final NewsActivity activity;
    final int type;

    NewsShareRunnable(NewsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        activity.shareToWeChat(type);
    }
}
