/*
 * Opens the web address from the url extra inside an in-app WebView, with the name extra as the
 * screen title. Before loading, the tokens EIMUserName and EIMPassword in the address are replaced
 * by the logged-in account and its stored password, so the page can receive them. The back key
 * steps back through the WebView history and closes the screen only when there is no history left;
 * the title-bar button closes it at once.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import elink.mobile.im.util.PreferenceUtils;

public class NavigationWebActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private String name;
    private String url;
    private Bundle extras;

    private Button backButton;

    ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_navigation_webview);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        progressBar = (ProgressBar) this.findViewById(R.id.webView_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        extras = this.getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            name = extras.getString("name");
        }
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(name);
        backButton = (Button) this.findViewById(R.id.leftBtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        webView = (WebView) this.findViewById(R.id.navigationWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new NavigationWebProgressClient(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every page load fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String account = PreferenceUtils.getUserName(this);
        // The password is stored with the account name as its key.
        String password = PreferenceUtils.getString2(this, account);
        // 将地址中的占位符替换为当前用户的账号和密码
        url = url.replace("EIMUserName", account);
        url = url.replace("EIMPassword", password);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first steps back in page history. When there is no history it finishes the screen,
        // and the super call then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
