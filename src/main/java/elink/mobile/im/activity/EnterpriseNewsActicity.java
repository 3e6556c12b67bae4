/*
 * Lists the news of one published account from the local MessageDatabase, ten sessions per page.
 * onCreate takes the account id from the saved state or the intent, builds the topic-image URL
 * from the configured server host and HTTP port, and loads the first page; pull-to-refresh loads
 * the next. For each loaded page, the detail items are attached, unread sessions are marked read,
 * and any topic image not yet on disk is fetched through downloadNewsImage. onStart posts
 * Protocol0x090D on the event bus. The subscription hands ProtocolEvents to NewsMessageHandler on
 * the main thread and is released in onDestroy.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import rx.Subscription;

import elink.mobile.im.activity.view.MsgListView;
import elink.mobile.im.adapter.NewsListAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.contact.TextPair;
import elink.mobile.im.protocol.request.Protocol0x090D;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 名称: EnterpriseNewsActicity.java 描述: 企业新闻 <BR>
 */
public class EnterpriseNewsActicity extends Activity implements View.OnClickListener, View.OnTouchListener,
        MsgListView.IXListViewListener {
    private Bundle bundle;
    private TextView titleView;
    private Button leftButton;
    MsgListView listView;
    NewsListAdapter adapter;
    MessageDatabase newsDatabase;
    /**
     * Static, so it is shared by every instance; onCreate sets it before downloadNewsImage reads
     * it.
     */
    private static String newsUrl = "";
    String accountId = "";
    private int screenWidth;
    private int screenHeight;
    /**
     * 1-based page number; loadNewsPage advances it before querying, so the first load reads page
     * 1.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    @SuppressWarnings("rawtypes")
    private Subscription subscription = EventBus.getInstance().getEvent(ProtocolEvent.class)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()) // the handler changes the list's adapter
            .subscribe(new NewsMessageHandler(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved bundle is used, so the account id survives a configuration
        // change.
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        } else {
            bundle = this.getIntent().getExtras();
        }
        if (bundle != null) {
            accountId = bundle.getString("accountId");
        }
        String loginName = PreferenceUtils.getUserName(this);
        newsDatabase = MessageDatabase.getInstance(BaseApplication.getInstance(), loginName);

        TextPair textPair = newsDatabase.getPublishedAccount(accountId);
        String title = "企业新闻";
        // The title keeps its default when the account is not found locally.
        if (textPair != null) {
            title = textPair.getAccountName();
        }

        setContentView(R.layout.enterprise_news_acticity);
        leftButton = (Button)findViewById(R.id.leftBtn);
        titleView = (TextView)findViewById(R.id.title);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        titleView.setText(title);
        listView = (MsgListView)findViewById(R.id.newslist);
        // Pull-up loading is turned off; new pages come from pull-to-refresh.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        List<ChatSession> list = new ArrayList<ChatSession>();
        adapter = new NewsListAdapter(list, this);
        listView.setAdapter(adapter);

        String host = PreferenceUtils.getServerIp(this, 1);
        int port = PreferenceUtils.getServerHttpPort(IMBaseService.getInstance(), 1);
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://");
        urlBuffer.append(host);
        urlBuffer.append(":");
        urlBuffer.append(port);
        newsUrl = urlBuffer.toString() + "/mobile/getNewsTopicImg.do";
        screenWidth = BaseApplication.getActivityScreenDimension(this, 0);
        screenHeight = BaseApplication.getActivityScreenDimension(this, 1);

        loadNewsPage();
    }

    @Override
    public void onRefresh() {
        // Each refresh moves on to the next page rather than reloading the current one.
        loadNewsPage();
    }

    public void onLoadMore() {
        loadMoreNews();
    }

    public void onLoadMoreComplete() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBundle("bundle", bundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch to other handlers.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.leftBtn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        // Asks the server for news every time the activity becomes visible.
        Protocol0x090D protocol = new Protocol0x090D();
        EventBus.getInstance().postProtocol(protocol);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    final void downloadNewsImage(String fileName, com.web.client.http.callback.RequestCallback callback) {
        com.web.client.HttpUtils httpManager = new com.web.client.HttpUtils();
        // 参数名newsId
        String newsParam = "?newsId=";
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(newsUrl);
        urlBuffer.append(newsParam);
        urlBuffer.append(fileName);
        String url = urlBuffer.toString();
        StringBuffer filePathBuffer = new StringBuffer();
        filePathBuffer.append(StoragePaths.newsTopicImgPath);
        filePathBuffer.append(fileName);
        String destFilePath = filePathBuffer.toString();
        // A name that resolves outside the image folder, for instance through .. segments, is not
        // downloaded, and the callback is never called.
        if (!isInNewsImageFolder(destFilePath)) {
            return;
        }

        httpManager.download(url, destFilePath, true, false, callback);
    }

    private static boolean isInNewsImageFolder(String filePath) {
        try {
            // Appending a placeholder name and taking its parent gives the directory where
            // prefix+name files land, whether or not the prefix ends with a separator; a prefix
            // with no parent falls back to the working directory.
            File folder = new File(StoragePaths.newsTopicImgPath + "x").getParentFile();
            if (folder == null) {
                folder = new File(".");
            }
            String base = folder.getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Canonical paths resolve .. and links before comparing; the added separator stops a
            // sibling folder such as img2 from matching img.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private void loadNewsPage() {
        pageIndex++;
        // 首先获取消息的总数，以计算总页数
        int count = newsDatabase.countNewsByAccount(accountId);
        // Ceiling division: 23 news items make 2 full pages plus 1 partial page, so 3 pages.
        int totalPages = count / pageSize;
        if (count % pageSize > 0) {
            ++totalPages;
        }
        // Past the last page it stays on the last; with no news, totalPages is 0 and so is
        // pageIndex.
        if (pageIndex > totalPages) {
            pageIndex = totalPages;
        }
        List<ChatSession> list = newsDatabase.getNewsByAccount(pageIndex, pageSize,
                accountId);

        if (list != null && !list.isEmpty()) {
            for (ChatSession newsSession : list) {
                List<UserProfile> newsDetailList = newsDatabase.getNewsDetails(newsSession.getMessageID());
                newsSession.setMessages(newsDetailList);
                if (newsSession.getRead() == 0) {
                    // Loading a session marks it read in the database.
                    newsDatabase.setNewsReadById(newsSession.getMessageID(), (byte)1);
                }
            }
        }
        if (list != null) {
            int count2 = list.size();

            for (ChatSession newsSession : list) {
                List<UserProfile> newsDetailList = newsSession.getMessages();
                for (UserProfile newsDetail : newsDetailList) {

                    String fileName = newsDetail.getNewsID();
                    StringBuffer filePathBuffer = new StringBuffer();
                    filePathBuffer.append(StoragePaths.newsTopicImgPath);
                    filePathBuffer.append(fileName);
                    File localFile = new File(filePathBuffer.toString());
                    // A zero-length file counts as missing and is fetched again.
                    if (localFile.exists() && localFile.length() != 0) {
                        continue;
                    }
                    downloadNewsImage(fileName, new NewsAttachmentDownloadCallback(this, newsDetail));
                }
            }

            // The adapter gets this page only, replacing the previous one; an empty page just ends
            // the refresh and scrolls to the top.
            if (count2 != 0) {
                listView.stopRefresh();
                adapter.setNewsList(list);
                // Queued on the list's thread to run after the current UI work, with the number of
                // sessions loaded.
                listView.post(new ListSelectRunnable(this, count2));
                adapter.notifyDataSetChanged();
            } else {
                listView.stopRefresh();
                listView.setSelection(0);
            }
        }
    }

    private void loadMoreNews() {
        // 首先获取消息的总数，以计算总页数
        int count = newsDatabase.countNewsByAccount(accountId);
        int totalPages = count / pageSize;
        if (count % pageSize > 0) {
            ++totalPages;
        }
        // Uses pageIndex as loadNewsPage left it, without advancing, and clamps it the same way.
        if (pageIndex > totalPages) {
            pageIndex = totalPages;
        }
        List<ChatSession> list = newsDatabase.getNewsByAccount(pageIndex, pageSize,
                accountId);

        if (list != null && !list.isEmpty()) {
            for (ChatSession newsSession : list) {
                List<UserProfile> newsDetailList = newsDatabase.getNewsDetails(newsSession.getMessageID());
                newsSession.setMessages(newsDetailList);
                if (newsSession.getRead() == 0) {
                    newsDatabase.setNewsReadById(newsSession.getMessageID(), (byte)1);
                }
            }
        }
        if (list != null) {
            for (ChatSession newsSession : list) {
                List<UserProfile> newsDetailList = newsSession.getMessages();
                for (UserProfile newsDetail : newsDetailList) {

                    String fileName = newsDetail.getNewsID();
                    StringBuffer filePathBuffer = new StringBuffer();
                    filePathBuffer.append(StoragePaths.newsTopicImgPath);
                    filePathBuffer.append(fileName);
                    File localFile = new File(filePathBuffer.toString());
                    if (localFile.exists() && localFile.length() != 0) {
                        continue;
                    }
                    downloadNewsImage(fileName, new NewsAttachmentDownloadCallback(this, newsDetail));
                }
            }
        } else {
            // A null result shows an empty list.
            list = new ArrayList<ChatSession>();
        }
        listView.stopRefresh();
        adapter.setNewsList(list);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        subscription.unsubscribe();
        super.onDestroy();
    }

}
