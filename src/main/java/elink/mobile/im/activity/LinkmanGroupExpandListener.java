/*
 * On expand, records the group as the top group and adds it to the expanded-groups map, then posts
 * a 0x0210 request on the event bus for each contact in it. The collapse listener removes the map
 * entry again.
 */
package elink.mobile.im.activity;

import android.widget.ExpandableListView;

import elink.mobile.im.contact.Conversation;
import elink.mobile.im.entity.ContactBundle;
import elink.mobile.im.protocol.request.Protocol0x0210;
import elink.mobile.im.util.EventBus;

import java.util.List;

// 联系人分组展开监听器，记录展开位置并为组内每个联系人发送 0x0210 请求
class LinkmanGroupExpandListener implements ExpandableListView.OnGroupExpandListener{

    final LinkmanFragment fragment;

    LinkmanGroupExpandListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        fragment.topGroupPosition = groupPosition;
        fragment.groupIndexMap.append(groupPosition, groupPosition);
        // groupCount then equals the number of expanded groups: expanding groups 0 and 3 gives 2.
        fragment.groupCount = fragment.groupIndexMap.size();
        List<Conversation> friends = ((ContactBundle) fragment.groups.get(groupPosition)).getMembers();
        // A group with a null member list sends no requests.
        if (friends != null) {
            for (Conversation obj : friends) {
                Protocol0x0210 protocol0x0210 = new Protocol0x0210();
                protocol0x0210.setUuid(obj.getEmployeeId());
                EventBus.getInstance().postProtocol(protocol0x0210);
            }
        }
    }
}
