package elink.mobile.im.activity;

import c.g_2;

import java.util.List;

class NavigationListSubscriber extends g_2 {

    final NavigationFragment1 fragment;

    NavigationListSubscriber(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object observer) {
        updateList((List) observer);
    }

    /**
     * Completion and errors are ignored, so the adapter keeps its last list.
     */
    @Override
    public void d_() { }

    @Override
    public void a(Throwable e) { }

    public void updateList(List items) {
        // The lock is on the list held on entry, and the field then points to the new list.
        synchronized (fragment.menuItems) {
            fragment.menuItems = items;
            fragment.adapter.setItems(fragment.menuItems);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
