/*
 * Toggles whether a file in the file-selection dialog is picked. The flag lives in the static
 * messageCache, keyed by file ID, and the picked items are gathered in the static pendingItems
 * list.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.ExpandableListView;

import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.TaskBundle;

class ContactSelectListener implements ExpandableListView.OnChildClickListener {
    final AttachMenuClickListener parent;

    ContactSelectListener(AttachMenuClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads the flag that was seeded as false for every item when AttachMenuClickListener
        // opened the dialog; true means the item is picked.
        String key = ((UserProfile) ((TaskBundle) this.parent.activity.dateGroups.get(groupPosition)).getItems().get(childPosition)).getFileID();
        boolean selected = (boolean) (Boolean) TogetherChatActivity.messageCache.get(key);
        // Two taps return to the start: false becomes true and the item is added, then true
        // becomes false and the item is removed.
        if (selected) {
            TogetherChatActivity.messageCache.put(((UserProfile) ((TaskBundle)
                    this.parent.activity.dateGroups.get(groupPosition)).getItems().get(childPosition)).getFileID(), false);
            this.parent.activity.expandAdapter.setData(this.parent.activity.dateGroups,
                    TogetherChatActivity.messageCache);
            this.parent.activity.expandAdapter.notifyDataSetChanged();
            // remove is given the same UserProfile object that add stored, so it finds the entry
            // through that object's equals.
            TogetherChatActivity.pendingItems.remove(((TaskBundle)
                    this.parent.activity.dateGroups.get(groupPosition)).getItems().get(childPosition));
        } else {
            TogetherChatActivity.messageCache.put(((UserProfile) ((TaskBundle)
                    this.parent.activity.dateGroups.get(groupPosition)).getItems().get(childPosition)).getFileID(), true);
            this.parent.activity.expandAdapter.setData(this.parent.activity.dateGroups,
                    TogetherChatActivity.messageCache);
            this.parent.activity.expandAdapter.notifyDataSetChanged();
            TogetherChatActivity.pendingItems.add(((TaskBundle)
                    this.parent.activity.dateGroups.get(groupPosition)).getItems().get(childPosition));
        }
        // Returning true marks the click as handled.
        return true;
    }
}
