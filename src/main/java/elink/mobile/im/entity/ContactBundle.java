/*
 * Holds one contact group, a LoginInfo, together with the Conversation list of its members. Both
 * are set and read through plain accessors that do no checking.
 */
package elink.mobile.im.entity;

import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.LoginInfo;
import java.util.List;

/**
 * 联系人分组及其成员
 */
public class ContactBundle {

	// 分组
	private LoginInfo contact;
	// 成员
	private List<Conversation> members;

	public LoginInfo getContact() {
		return contact;
	}

	public void setContact(LoginInfo contact) {
		this.contact = contact;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller's changes show up here; null until
	 * setMembers runs.
	 */
	public List<Conversation> getMembers() {
		return members;
	}

	public void setMembers(List<Conversation> members) {
		this.members = members;
	}

}
