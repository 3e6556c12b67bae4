package elink.mobile.im.entity;

import java.util.List;

/**
 * 应用分类及其应用（appCatagory 表）
 */
public class ShareInfo {

	// 分类ID
	private String catagoryId;
	// 分类名称
	private String catagoryName;
	// 图标版本
	private String iconVer;
	// 分类下的应用
	private List<ChatRecord> apps;

	public String getLink() {
		return catagoryId;
	}

	public void setLink(String catagoryId) {
		this.catagoryId = catagoryId;
	}

	public String getTitle() {
		return catagoryName;
	}

	public void setTitle(String catagoryName) {
		this.catagoryName = catagoryName;
	}

	public String getId() {
		return iconVer;
	}

	public void setId(String iconVer) {
		this.iconVer = iconVer;
	}

	public List<ChatRecord> getTags() {
		return apps;
	}

	public List<ChatRecord> getItems() {
		return apps;
	}

	public void setTags(List<ChatRecord> apps) {
		this.apps = apps;
	}

}
