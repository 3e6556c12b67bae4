/*
 * Carries one system message for display: title, author, body and two long timestamps for creation
 * and change.
 */
package elink.mobile.im.entity;

/**
 * 系统消息显示项
 */
public class NoteRecord {

	private String title;
	private String author;
	private String body;
	private long created;
	private long modified;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Any long is accepted, and no order is enforced between created and modified.
	 */
	public void setCreated(long created) {
		this.created = created;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

}
