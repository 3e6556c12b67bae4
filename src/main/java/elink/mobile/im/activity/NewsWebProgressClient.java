/*
 * Shows a WebView's load progress in NewsActivity's progress bar. At 100 the bar is made
 * invisible; at any lower value it is made visible again if needed, and its value is set.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class NewsWebProgressClient extends WebChromeClient {

    final NewsActivity activity;

    NewsWebProgressClient(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (View.INVISIBLE == activity.progressBar.getVisibility()) {
                // A bar hidden by an earlier completed load reappears when a new load reports
                // progress.
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            activity.progressBar.setProgress(newProgress);
        }
    }
}
