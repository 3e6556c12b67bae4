/*
 * Processes 0x090E news events for the enterprise news screen. For each session group in the
 * event, groups whose account matches the screen's account are collected for display. Any news
 * item whose topic image is missing or empty on disk gets a download through
 * NewsMediaDownloadCallback, and the group's message is marked read in the news database. If any
 * groups matched, the adapter is given them and a refresh is posted to the UI thread. Exceptions
 * are printed and swallowed.
 */
package elink.mobile.im.activity;

import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.protocol.response.Protocol0x090E;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NewsMessageHandler implements rx.functions.Action1 {

    final EnterpriseNewsActicity enterpriseNewsActivity;

    NewsMessageHandler(EnterpriseNewsActicity enterprisenewsacticity) {
        super();
        enterpriseNewsActivity = enterprisenewsacticity;
    }

    @Override
    public void call(Object paramObject) {
        handleResponse((ProtocolEvent) paramObject);
    }

    public void handleResponse(final ProtocolEvent event) {
        try {
            switch (event.type) {
                case 0x090E: {
                    Protocol0x090E protocol090E = (Protocol0x090E) event.protocol;
                    if (protocol090E != null) {
                        List items = protocol090E.getItems();
                        List list = new ArrayList();
                        ChatSession localSessionGroup = null;
                        Iterator iterator = items.iterator();
                        while (iterator.hasNext()) {
                            localSessionGroup = (ChatSession) iterator.next();
                            // Only this account check decides what is displayed; image downloads
                            // and the read flag apply to every group in the event, whether it
                            // matches or not.
                            if (enterpriseNewsActivity.accountId.equals(localSessionGroup.getAccountID())) {
                                list.add(localSessionGroup);
                            }
                            List messages = localSessionGroup.getMessages();
                            for (Iterator iterator1 = messages.iterator(); iterator1.hasNext(); ) {
                                UserProfile news = (UserProfile) iterator1.next();
                                String imageName = news.getNewsID();
                                // The local image path is the news topic directory joined with the
                                // news id, the same name that is passed to downloadNewsImage.
                                File file = new File(StoragePaths.newsTopicImgPath + imageName);
                                // 本地没有图片或图片为空时重新下载
                                if (!file.exists() || file.length() == 0) {
                                    com.web.client.http.callback.RequestCallback handler = new NewsMediaDownloadCallback(this, news);
                                    enterpriseNewsActivity.downloadNewsImage(imageName, handler);
                                }
                            }
                            enterpriseNewsActivity.newsDatabase.setNewsReadById(localSessionGroup.getMessageID(), (byte) 1);
                        }
                        if (list != null && !list.isEmpty()) {
                            enterpriseNewsActivity.adapter.updateNews(list);
                            enterpriseNewsActivity.runOnUiThread(new NewsRefreshRunnable(this));
                        }
                    }
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
