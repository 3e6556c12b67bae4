/*
 * Builds the contact list data as the source of an Rx observable. For each group the database
 * returns for a null parent, it gathers that group's employees as Conversation objects and emits
 * the whole list to the subscriber in one onNext. Employees missing from the employee table get a
 * placeholder built from the relation record. While walking the members it also posts one 0x0210
 * request per employee on the event bus.
 */
package elink.mobile.im.activity;

import rx.Subscriber;

import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.FriendRelation;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Member;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.entity.ContactBundle;
import elink.mobile.im.protocol.request.Protocol0x0210;
import elink.mobile.im.util.EventBus;

import java.util.ArrayList;
import java.util.List;

// 联系人列表数据构建回调，从数据库加载分组和好友关系，构建树形数据结构
class LinkmanBuildDataCallback implements rx.Observable.OnSubscribe {

    final LinkmanFragment fragment;

    LinkmanBuildDataCallback(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The argument is cast to Subscriber, which receives the built list exactly once.
     */
    @Override
    public void call(Object observer) {
        Subscriber subscriber = (Subscriber) observer;
        buildList(subscriber);
    }

    public void buildList(Subscriber subscriber) {
        List<ContactBundle> list = new ArrayList<ContactBundle>();
        if (fragment.linkmanDb != null) {
            List<Member> memberList = fragment.linkmanDb.getContactGroupsByParent(null);
            if (memberList != null && !memberList.isEmpty()) {
                for (Member member : memberList) {
                    ContactBundle contactBundle = new ContactBundle();
                    LoginInfo loginInfo = new LoginInfo();
                    // Only the group name is carried over, wrapped in a LoginInfo that becomes the
                    // bundle's header contact.
                    loginInfo.setGName(member.getGroupName());
                    contactBundle.setContact(loginInfo);
                    List<FriendRelation> friendList = fragment.linkmanDb.getContactEmployees(member.getGroupID().toString());
                    List<Conversation> members = new ArrayList<Conversation>();

                    if (friendList != null && !friendList.isEmpty()) {
                        for (FriendRelation relation : friendList) {
                            String id = relation.getEmployeeId().toString();
                            Conversation friend = fragment.employeeDb.getEmployeeById(id);
                            // Fallback values are gender 2, online status 0 and a head icon keyed
                            // by the employee id string.
                            if (friend == null) {
                                friend = new Conversation();
                                friend.setEmployeeId(relation.getEmployeeId());
                                friend.setEmployeeName(relation.getGroupEmployeeName());
                                friend.setGender(2);
                                friend.setOnlineStatus((byte)0);
                                Quote quote = new Quote();
                                quote.setEmployeeId(id);
                                friend.setHeadico(quote);
                            }
                            // Posted for found and placeholder employees alike, so a group of five
                            // sends five requests.
                            Protocol0x0210 protocol0x0210 = new Protocol0x0210();
                            protocol0x0210.setUuid(relation.getEmployeeId());
                            EventBus.getInstance().postProtocol(protocol0x0210);
                            members.add(friend);
                        }
                    }
                    contactBundle.setMembers(members);
                    list.add(contactBundle);
                }
            }
        }
        // Reached even when the database is null or has no groups, so the subscriber still gets a
        // list, possibly empty.
        subscriber.onNext(list);
    }
}
