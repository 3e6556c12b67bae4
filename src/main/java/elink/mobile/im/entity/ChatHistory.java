/*
 * Holds a summary used for search results and contacts: string ID and name, an int count, a level,
 * content and extra strings, plus a byte flag, an avatar URL, a byte category, an organisation
 * name, a type and a status. Only ID, name, count and content have getters; the rest can only be
 * set.
 */
package elink.mobile.im.entity;

/**
 * 搜索结果及联系人摘要
 */
public class ChatHistory {

	private String id;
	private String name;
	// 1 人员，2 群组，3 讨论组
	private int count;
	// 性别
	private int level;
	/**
	 * flag and category are bytes, so a caller passing a wider value must cast it, and values
	 * above 127 wrap negative.
	 */
	private byte flag;
	// 部门或群组名称
	private String content;
	// 头像路径
	private String extra;
	private String avatarUrl;
	private byte category;
	private String orgName;
	private int type;
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setCategory(byte category) {
		this.category = category;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
