/*
 * Opens SearchEmployee4TogetherActivity on click, passing the current group id as the string extra
 * groupId.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.view.View;

// 点击后打开 SearchEmployee4TogetherActivity，并传入当前群组 ID
class GroupPersonSearchClickListener implements View.OnClickListener{

    final GroupPersonActivity activity;

    GroupPersonSearchClickListener(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SearchEmployee4TogetherActivity.class).putExtra("groupId", activity.groupId));
    }
}
