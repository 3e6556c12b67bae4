/*
 * Orders group members for the member list. A higher rank from the screen's statusOrder table
 * comes first, and members of equal rank are sorted by ascending count.
 */
package elink.mobile.im.activity;

import java.util.Comparator;

import elink.mobile.im.contact.SystemNotice;

// 成员适配器用比较器，先按状态顺序降序，状态相同时按 count 升序
class GroupPersonComparator implements Comparator {

    final GroupPersonActivity activity;

    GroupPersonComparator(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        SystemNotice friend0 = (SystemNotice) arg0;
        SystemNotice friend1 = (SystemNotice) arg1;
        int result = compareRank(friend0, friend1);
        return result;
    }

    public int compareRank(SystemNotice friend0, SystemNotice friend1) {
        // The status value indexes statusOrder directly, so it must lie within that array's
        // bounds.
        Integer status0 = activity.statusOrder[friend0.getStatus()];
        Integer status1 = activity.statusOrder[friend1.getStatus()];
        if (status1.equals(status0)) {
            Integer count0 = friend0.getCount();
            Integer count1 = friend1.getCount();
            return count0.compareTo(count1);
        } else {
            // The arguments are swapped here to give descending rank: with ranks 2 and 5, the
            // rank-5 member comes first.
            return status1.compareTo(status0);
        }
    }
}
