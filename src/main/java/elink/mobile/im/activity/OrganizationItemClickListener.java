/*
 * Item click listener for the department list. It takes the tapped Contact's department id and
 * passes it to the fragment's loadDepartment.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.Contact;

class OrganizationItemClickListener
    implements AdapterView.OnItemClickListener
{

    final OrganizationFragment host;

    OrganizationItemClickListener(OrganizationFragment fragment)
    {
        host = fragment;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // The local name says user, but the value is a department id taken from host.departments
        // at the tapped position.
        String userid = ((Contact)host.departments.get(position)).getDepartId().toString();
        host.loadDepartment(userid);
    }
}
