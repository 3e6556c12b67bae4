package elink.mobile.im.activity;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.util.PreferenceUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the number of unread app push messages, the count behind tab E (微门户).
 */
class UnreadCountCallback implements Observable.OnSubscribe {

    final MainPage mainPage;

    UnreadCountCallback(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void call(Object observer) {
        countUnread((Subscriber) observer);
    }

    public void countUnread(Subscriber subscriber) {
        String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
        MessageDatabase messageDb = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);

        subscriber.onNext(messageDb.countUnreadAppPush());
    }
}
