/*
 * Orders group members by a rank looked up in the activity's sortOrder array by each member's
 * status, with the higher rank first and count ascending on a tie. For example, ranks 2 and 1 put
 * the rank-2 member first. A status outside the array bounds throws.
 */
package elink.mobile.im.activity;

import elink.mobile.im.contact.SystemNotice;

import java.util.Comparator;

class MemberComparator implements Comparator {
    final GroupDataActivity activity;

    MemberComparator(GroupDataActivity grouopdataactivity) {
        super();
        activity = grouopdataactivity;
    }

    public int compare(Object obj, Object obj1) {
        return compareMembers((SystemNotice) obj, (SystemNotice) obj1);
    }

    public int compareMembers(SystemNotice systemnotice, SystemNotice systemnotice1) {
        Integer integer = activity.sortOrder[systemnotice.getStatus()];
        Integer integer1 = activity.sortOrder[systemnotice1.getStatus()];
        if (integer1.equals(integer))
            return ((Integer) systemnotice.getCount()).compareTo(systemnotice1.getCount());
        else
            return integer1.compareTo(integer);
    }
}
