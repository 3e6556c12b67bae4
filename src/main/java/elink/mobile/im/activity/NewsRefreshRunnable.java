/*
 * Tells the news adapter its data changed; NewsMessageHandler posts it to the UI thread after
 * updating the news list.
 */
package elink.mobile.im.activity;

class NewsRefreshRunnable implements Runnable {

    final NewsMessageHandler handler;

    NewsRefreshRunnable(NewsMessageHandler ahandler) {
        handler = ahandler;
    }

    @Override
    public void run() {
        handler.enterpriseNewsActivity.adapter.notifyDataSetChanged();
    }

}
