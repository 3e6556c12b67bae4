/*
 * Shows one news item from the configured server in a WebView and lets the user share it to
 * WeChat. onCreate reads newsId, account, title and imagePath from the intent, builds the item's
 * address from the saved server IP and HTTP port, and loads it. The share button opens a bottom
 * dialog whose buttons also call onClick, which starts the share on a new thread with type 0 or 1.
 * shareToWeChat sends the same address as a web page message, with a thumbnail taken from up to
 * three sources.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import elink.mobile.im.dialog.BottomDialog;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.util.concurrent.ExecutionException;

/**
 * 新闻页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    // 微信开放接口
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
    private String newsId;
    private Bundle extras;
    private String account;
    private String imagePath;
    private String title;

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private BottomDialog shareDialog;

    /**
     * Static, so every instance shares it: each onCreate overwrites it, and shareToWeChat sends
     * whichever address was set last.
     */
    private static String shareUrl;

    ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        progressBar = (ProgressBar) this.findViewById(R.id.webView_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        leftButton = (Button) this.findViewById(R.id.leftBtn);
        titleView = (TextView) this.findViewById(R.id.title);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        titleView.setText("示例企业");

        rightButton = (Button) this.findViewById(R.id.rightBtn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText("分享");
        rightButton.setTextColor(getResources().getColor(R.color.white));
        rightButton.setBackgroundResource(R.drawable.shapes_login);
        // The dialog is created once and reused, and its buttons get their listeners again each
        // time it is shown.
        shareDialog = new BottomDialog(this, R.layout.share_dialog);

        // The app has to be registered with the WeChat API before sendReq can hand messages to
        // WeChat.
        wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        webView = (WebView) this.findViewById(R.id.webview);
        webView.setWebChromeClient(new NewsWebProgressClient(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // SINGLE_COLUMN fits the page to the screen width, and zooming works by gesture because
        // the zoom buttons are hidden.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        extras = this.getIntent().getExtras();

        if (extras != null) {
            newsId = this.extras.getString("newsId");
            account = this.extras.getString("account");
            title = this.extras.getString("title");
            imagePath = this.extras.getString("imagePath");
        }
        // When the account extra is present it both titles this screen and becomes the title of
        // the share message.
        if (account != null && !"".equals(account))
            titleView.setText(account);
        String ip = PreferenceUtils.getServerIp(IMBaseService.getInstance().getApplicationContext(), 1);
        int httpPort = PreferenceUtils.getServerHttpPort(IMBaseService.getInstance(), 1);
        shareUrl = new StringBuffer().append("http://").append(ip).append(":").append(httpPort).toString() + "/mobile/showNewsItem.do?newsId=" + newsId;

        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(shareUrl);
    }

    /**
     * Waits on Glide's synchronous get(), which Glide rejects on the main thread, so this has to
     * run on a worker thread. Type 0 sends to scene 0 and any other value to scene 1.
     */
    void shareToWeChat(int type) {
        com.tencent.mm.sdk.openapi.WXWebpageObject mediaObject = new com.tencent.mm.sdk.openapi.WXWebpageObject();
        mediaObject.webpageUrl = shareUrl;
        // 初始化一个消息对象
        com.tencent.mm.sdk.openapi.WXMediaMessage msg = new com.tencent.mm.sdk.openapi.WXMediaMessage(mediaObject);
        msg.title = account;

        msg.description = title;

        // The thumbnail is tried in order from the cached topic image for this newsId, then the
        // imagePath extra if it is non-empty, then the app icon, each loaded at 120 by 120.
        Bitmap thumb = null;
        try {
            // An ExecutionException here means this source could not be loaded, so the next source
            // is tried.
            try {
                thumb = (Bitmap) Glide.with(this).load(StoragePaths.newsTopicImgPath + newsId).asBitmap().into(120, 120).get();
            } catch (final ExecutionException e) {
                thumb = null;
            }
            if (thumb == null) {
                if (imagePath != null && !"".equals(imagePath)) {
                    try {
                        thumb = (Bitmap) Glide.with(this).load(imagePath).asBitmap().into(120, 120).get();
                    } catch (final ExecutionException e) {
                        thumb = null;
                    }
                }
            }
            if (thumb == null) {
                thumb = (Bitmap) Glide.with(this).load(Integer.valueOf(R.drawable.icon)).asBitmap().into(120, 120).get();
            }
        } catch (InterruptedException e) {
            // An interrupt or a failed icon load stops the search, and the message is sent with
            // whatever thumbnail was set, which may be none.
            e.printStackTrace();
        } catch (final ExecutionException e) {
            e.printStackTrace();
        }

        msg.setThumbImage(thumb);

        // 构造一个请求
        com.tencent.mm.sdk.openapi.SendMessageToWX.Req req = new com.tencent.mm.sdk.openapi.SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis()); // 用于唯一标识一个请求
        req.message = msg;
        req.scene = (type == 0) ? 0 : 1;

        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;

            case R.id.rightBtn:
                // The buttons are looked up after show(), once the dialog's layout is in place.
                shareDialog.show();
                ImageView wxFriend = (ImageView) shareDialog.findViewById(R.id.wx_friend);
                ImageView wxQuan = (ImageView) shareDialog.findViewById(R.id.wx_quan);
                TextView cancel = (TextView) shareDialog.findViewById(R.id.cancel);
                wxFriend.setOnClickListener(this);
                wxQuan.setOnClickListener(this);
                cancel.setOnClickListener(this);
                break;
            case R.id.wx_friend:
                // A new thread keeps the UI thread free while NewsShareRunnable runs with type 0,
                // and the dialog closes without waiting for the share.
                new Thread(new NewsShareRunnable(this, 0)).start();
                shareDialog.dismiss();
                break;

            case R.id.wx_quan:
                new Thread(new NewsShareRunnable(this, 1)).start();
                shareDialog.dismiss();
                break;

            case R.id.cancel:
                shareDialog.dismiss();
                break;
        }
    }
}
