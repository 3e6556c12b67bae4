package elink.mobile.im.activity;

import android.view.View;

import rx.Subscriber;

/**
 * Shows the unread count on tab A's badge, "99+" above 99, and hides the badge at 0.
 */
class BadgeCountSubscriber extends Subscriber {

    final MainPage mainPage;

    BadgeCountSubscriber(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onNext(Object count) {
        showCount(((Integer) count).intValue());
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) { }

    public void showCount(int count) {
        if (count > 0) {
            mainPage.messageBadge.setText(count > 99 ? "99+" : String.valueOf(count));
            mainPage.messageBadge.setVisibility(View.VISIBLE);
        } else {
            mainPage.messageBadge.setVisibility(View.GONE);
        }
    }
}
