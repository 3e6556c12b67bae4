/*
 * Handles taps in the group data member grid. The last position in the activity's items opens the
 * employee search screen, carrying the groupId from the activity's extras. Any other position is
 * read as a member and opens that member's e-card.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.SystemNotice;

class GroupDataItemClickListener implements AdapterView.OnItemClickListener {

    final GroupDataActivity activity;

    GroupDataItemClickListener(GroupDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        if (position == activity.items.size() - 1) { // 点击了最末一项
            Intent intent = new Intent(activity,
                    SearchEmployee4TogetherActivity.class);
            intent.putExtra("groupId",
                    activity.extras.getString("groupId"));
            activity.startActivity(intent);
        } else {
            SystemNotice input = (SystemNotice) activity.items.get(position);
            if (input != null) {
                // The member's message id, as a string, becomes personid and its title becomes
                // personname; a null item at this position opens nothing.
                String personid = String.valueOf(input.getMessageId());
                String personname = input.getTitle();

                Bundle extras = new Bundle();

                extras.putString("personid", personid);
                extras.putString("personname", personname);

                Intent intent = new Intent(activity, GroupEcardActivity.class)
                        .putExtras(extras);
                activity.startActivity(intent);
            }
        }
    }

}
