/*
 * Builds NavigationFragment2's list on whatever thread runs it. Two fixed entries from the
 * fragment's iconIds and titles come first, followed by every app in appStore. The list is posted
 * to the fragment's handler as type -101, and the handler swaps it in.
 */
package elink.mobile.im.activity;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import elink.mobile.im.entity.ChatRecord;

class NavigationRefreshTask implements Runnable {

    final NavigationFragment2 fragment;

    NavigationRefreshTask(NavigationFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        synchronized (fragment.items) {
            List items = new ArrayList<>();
            // Two fixed entries come first, followed by the recent list
            for (int i = 0; i < 2; i++) {
                ChatRecord placeholder = new ChatRecord();
                // iconIds and titles must each hold at least two entries for this loop.
                placeholder.setIconver(fragment.iconIds[i]);
                placeholder.setAppName(fragment.titles[i]);
                // Only the first fixed entry (日程) shows a count, and only when events are stored.
                if (i == 0) {
                    List blacklist = fragment.appStore.getAllCalendarEvents();
                    if (blacklist.size() > 0) {
                        // With 3 stored events the first entry's status is 3; with none, its
                        // status is left unset.
                        placeholder.setStatus(blacklist.size());
                    }
                }
                placeholder.setState(0);
                items.add(placeholder);
            }
            List sessions = fragment.appStore.getApps();
            for (int i = 0; i < sessions.size(); i++) {
                items.add(sessions.get(i));
            }
            // The result is posted rather than applied here, so the adapter is changed only on the
            // handler's thread.
            Message msg = fragment.handler.obtainMessage();
            msg.obj = items;
            msg.what = -101;
            fragment.handler.sendMessage(msg);
        }
    }
}
