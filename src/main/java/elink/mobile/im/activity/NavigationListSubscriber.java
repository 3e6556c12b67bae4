/*
 * Receives the list built for NavigationFragment1 and installs it as both the fragment's menuItems
 * and the adapter's items, then notifies the adapter. Completion and error signals are ignored.
 */
package elink.mobile.im.activity;

import rx.Subscriber;

import java.util.List;

class NavigationListSubscriber extends Subscriber {

    final NavigationFragment1 fragment;

    NavigationListSubscriber(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object observer) {
        updateList((List) observer);
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) { }

    public void updateList(List items) {
        // The lock is taken on the list object held before the swap, not on the new one.
        synchronized (fragment.menuItems) {
            fragment.menuItems = items;
            fragment.adapter.setItems(fragment.menuItems);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
