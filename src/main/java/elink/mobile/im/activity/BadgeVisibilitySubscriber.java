package elink.mobile.im.activity;

import android.view.View;

import rx.Subscriber;

/**
 * Shows tab E's badge while there is anything unread and hides it otherwise. The badge is a
 * small dot and carries no number.
 */
class BadgeVisibilitySubscriber extends Subscriber {

    final MainPage mainPage;

    BadgeVisibilitySubscriber(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onNext(Object count) {
        showBadge(((Integer) count).intValue());
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) { }

    public void showBadge(int count) {
        mainPage.tabEBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
