package elink.mobile.im.activity;

import rx.Subscriber;

import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.entity.ShareInfo;

import java.util.List;

/**
 * Builds the grouped list from the stored shares and passes it to the subscriber handed to call().
 */
class NavigationGroupCallback implements rx.Observable.OnSubscribe {

    final NavigationFragment1 fragment;

    NavigationGroupCallback(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object observer) {
        fillGroups((Subscriber) observer);
    }

    public void fillGroups(Subscriber subscriber) {
        List<ShareInfo> shareList = fragment.appStore.getCategories();

        for (ShareInfo share : shareList) {
            String groupName = share.getCatagoryId();
            List<ChatRecord> members = fragment.appStore.getAppsByCategory(groupName);

            // The record content is overwritten with the app's latest push title from the store.
            for (ChatRecord m : members) {
                String displayName = fragment.appStore.getLatestAppPushTitle(m.getAppId());
                m.setShortName(displayName);
            }

            // The default group gets two fixed entries in front
            if ("".equals(groupName)) {
                share.setCatagoryName("日常办公");
                for (int i = 0; i < 2; i++) {
                    ChatRecord placeholder = new ChatRecord();
                    placeholder.setIconver(fragment.iconIds[i]);
                    placeholder.setAppName(fragment.titles[i]);
                    // Only the first fixed entry (日程) gets a count, and only when events are stored.
                    // Otherwise its status is left unset.
                    if (i == 0) {
                        List blacklist = fragment.appStore.getAllCalendarEvents();
                        if (blacklist.size() > 0) {
                            placeholder.setStatus(blacklist.size());
                        }
                    }
                    placeholder.setState(0);
                    // Inserting at index i puts the two fixed entries at positions 0 and 1, ahead
                    // of the stored records.
                    members.add(i, placeholder);
                }
            }
            share.setApps(members);
        }

        subscriber.onNext(shareList);
    }
}
