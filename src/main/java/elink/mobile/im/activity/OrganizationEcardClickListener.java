/*
 * Item click listener for the organization's employee list. It copies the tapped Conversation's
 * employee id and name into a Bundle, then has the main page switch the tab_b_identifier tab to a
 * new EcardFragment built from that bundle.
 */
package elink.mobile.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.Conversation;

class OrganizationEcardClickListener implements AdapterView.OnItemClickListener
{
    final OrganizationFragment host;

    OrganizationEcardClickListener(OrganizationFragment fragment)
    {
        host = fragment;
    }

    public void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        // Position i indexes host.employees directly, so that list must stay in the same order as
        // the rows the adapter shows.
        String userid = ((Conversation)host.employees.get(i)).getEmployeeId().toString();
        String username = ((Conversation)host.employees.get(i)).getEmployeeName();
        Bundle bundle = new Bundle();
        bundle.putString("personid", userid);
        bundle.putString("personname", username);
        host.mainPage.switchFragment("tab_b_identifier", new EcardFragment(host.mainPage, bundle), bundle, true, true);
    }
}
