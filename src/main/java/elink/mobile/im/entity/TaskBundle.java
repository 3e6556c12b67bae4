/*
 * Pairs one TimeRange with the UserProfile items transferred within it.
 */
package elink.mobile.im.entity;

import elink.mobile.im.contact.UserProfile;
import java.util.List;

/**
 * 一个时间段内传输的文件
 */
public class TaskBundle {

	private TimeRange task;
	private List<UserProfile> items;

	public TimeRange getTask() {
		return task;
	}

	public void setTask(TimeRange task) {
		this.task = task;
	}

	public List<UserProfile> getItems() {
		return items;
	}

	/**
	 * Takes a raw List and casts it unchecked; elements are not checked here, so a wrong type
	 * fails only when read as UserProfile.
	 */
	public void setItems(List items) {
		this.items = (List<UserProfile>) items;
	}

}
