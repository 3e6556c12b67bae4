/*
 * Toggles a file's selection in the file dialog. It flips the file's entry in the static
 * recordMap, refreshes the adapter, and adds the profile to or removes it from the static
 * historyItems list that the send button reads.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.ExpandableListView;

import elink.mobile.im.contact.UserProfile;

class LinkmanChildClickListener implements ExpandableListView.OnChildClickListener {
    final ChatMenuItemClickListener listener;

    LinkmanChildClickListener(ChatMenuItemClickListener listener) {
        this.listener = listener;
    }

    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {

        UserProfile user = listener.chatFragment.groupItems
                .get(groupPosition).getItems().get(childPosition);
        String nickname = user.getFileID();
        // The file ID must already be in recordMap because the Boolean is unboxed here. The menu's
        // file option puts every listed ID into the map before this listener is attached.
        if (ChatFragment.recordMap.get(nickname)) {
            ChatFragment.recordMap.put(listener.chatFragment.groupItems
                    .get(groupPosition).getItems().get(childPosition)
                    .getFileID(), false);
            listener.chatFragment.groupAdapter.setData(
                    listener.chatFragment.groupItems,
                    ChatFragment.recordMap);
            listener.chatFragment.groupAdapter.notifyDataSetChanged();
            // Removes the first element equal to this profile, which is the same object that
            // selection added.
            ChatFragment.historyItems.remove(listener.chatFragment.groupItems
                    .get(groupPosition).getItems().get(childPosition));
        } else {
            ChatFragment.recordMap.put(listener.chatFragment.groupItems
                    .get(groupPosition).getItems().get(childPosition)
                    .getFileID(), true);
            listener.chatFragment.groupAdapter.setData(
                    listener.chatFragment.groupItems,
                    ChatFragment.recordMap);
            listener.chatFragment.groupAdapter.notifyDataSetChanged();
            ChatFragment.historyItems.add(listener.chatFragment.groupItems
                    .get(groupPosition).getItems().get(childPosition));
        }
        // Returning true marks the child click as handled.
        return true;
    }

}
