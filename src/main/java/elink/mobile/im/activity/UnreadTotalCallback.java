package elink.mobile.im.activity;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Address;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.util.PreferenceUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the number of unread messages shown on tab A: chats, group messages, system messages
 * and news, summed over MessageDatabase.getUnreadCounts as the unread notification does.
 */
class UnreadTotalCallback implements Observable.OnSubscribe {

    final MainPage mainPage;

    UnreadTotalCallback(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void call(Object observer) {
        countUnread((Subscriber) observer);
    }

    public void countUnread(Subscriber subscriber) {
        String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
        MessageDatabase messageDb = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
        String userId = PreferenceUtils.getCurrentUid(BaseApplication.getInstance());

        // getZipCode holds each conversation's unread count.
        List<Address> unreadCounts = messageDb.getUnreadCounts(userId);
        int total = 0;
        for (Address count : unreadCounts) {
            total += count.getZipCode();
        }

        subscriber.onNext(total);
    }
}
