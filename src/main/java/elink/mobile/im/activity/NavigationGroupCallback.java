package elink.mobile.im.activity;

import c.g_2;

import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.entity.ShareInfo;

import java.util.List;

/**
 * Builds the grouped list from the stored shares and passes it to the subscriber handed to a().
 */
class NavigationGroupCallback implements c.b_2.a_2 {

    final NavigationFragment1 fragment;

    NavigationGroupCallback(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object observer) {
        fillGroups((g_2) observer);
    }

    public void fillGroups(g_2 subscriber) {
        List<ShareInfo> shareList = fragment.appStore.getShareList();

        for (ShareInfo share : shareList) {
            String groupName = share.getLink();
            List<ChatRecord> members = fragment.appStore.getChatRecords(groupName);

            // The record content is overwritten with the sender's user name from the store.
            for (ChatRecord m : members) {
                String displayName = fragment.appStore.getUserName(m.getSender());
                m.setContent(displayName);
            }

            // The default group gets two fixed entries in front
            if ("".equals(groupName)) {
                share.setTitle("日常办公");
                for (int i = 0; i < 2; i++) {
                    ChatRecord placeholder = new ChatRecord();
                    placeholder.setIcon(fragment.iconIds[i]);
                    placeholder.setReceiver(fragment.titles[i]);
                    // Only the first fixed entry gets a count, and only when messages are pending.
                    // Otherwise its status is left unset.
                    if (i == 0) {
                        List blacklist = fragment.appStore.getPendingMessages();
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
            share.setTags(members);
        }

        subscriber.a(shareList);
    }
}
