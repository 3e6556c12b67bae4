/*
 * Opens GroupEcardActivity for a tapped member, passing its id and title as strings under the keys
 * personid and personname.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.SystemNotice;

// 成员列表项单击监听器，查看群名片
class GroupPersonItemClickListener  implements AdapterView.OnItemClickListener {

    final GroupPersonActivity activity;

    GroupPersonItemClickListener(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes members directly, so the adapter must show that list in the same order,
        // and a null entry makes the tap do nothing.
        SystemNotice member = (SystemNotice) activity.members.get(position);
        if(member != null){
            String personid = String.valueOf(member.getMessageId());
            String personname = member.getTitle();
            Bundle bundle = new Bundle();
            bundle.putString("personid", personid);
            bundle.putString("personname", personname);
            Intent intent = new Intent(activity, GroupEcardActivity.class).putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
