/*
 * Opens the chat screen for a tapped contact in the expandable list, sending the contact's
 * employee id and name as personid and personname.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import elink.mobile.im.contact.Conversation;
import elink.mobile.im.entity.ContactBundle;

// 联系人子项单击监听器，跳转到聊天页面
class LinkmanChildClickListener2 implements ExpandableListView.OnChildClickListener{

    final LinkmanFragment fragment;

    LinkmanChildClickListener2(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // groupPosition and childPosition index groups and each bundle's members directly, so both
        // lists must match what the adapter shows.
        String personid = ((Conversation) ((ContactBundle) fragment.groups.get(groupPosition)).getMembers().get(childPosition)).getEmployeeId().toString();
        String personname = ((Conversation) ((ContactBundle) fragment.groups.get(groupPosition)).getMembers().get(childPosition)).getEmployeeName();
        Bundle bundle = new Bundle();
        bundle.putString("personid", personid);
        bundle.putString("personname", personname);
        Intent intent = new Intent(fragment.mainPage, ChatFragment.class).putExtras(bundle);
        fragment.startActivity(intent);
        // Returning true marks the click as handled, so the list skips its default child click
        // handling.
        return true;
    }
}
