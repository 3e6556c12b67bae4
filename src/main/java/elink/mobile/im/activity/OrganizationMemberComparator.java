package elink.mobile.im.activity;

import java.util.Comparator;

import elink.mobile.im.contact.Conversation;

class OrganizationMemberComparator implements Comparator
{
    final OrganizationFragment host;

    OrganizationMemberComparator(OrganizationFragment fragment)
    {
        host = fragment;
    }

    public int compare(Object lhs, Object rhs)
    {
        return compareByCount((Conversation)lhs, (Conversation)rhs);
    }

    // Descending order of the rank looked up in sortOrder
    public int compareByCount(Conversation c1, Conversation c2)
    {
        // getOnlineStatus() is used as an index into sortOrder, so it must lie within the array's
        // bounds; equal ranks compare as 0.
        Integer rank1 = host.sortOrder[c1.getOnlineStatus()];
        return Integer.valueOf(host.sortOrder[c2.getOnlineStatus()]).compareTo(rank1);
    }
}
