/*
 * Holds one application category with its id, name, sort position and a version number, all
 * through plain accessors.
 */
package elink.mobile.im.entity;

/**
 * 应用分类
 */
public class GroupInfo {

	// 分类ID
	private String catagoryId;
	// 分类名称
	private String catagoryName;
	// 排序
	private int sort;
	// 版本，-1 表示跳过
	private int ver;

	public String getCatagoryId() {
		return catagoryId;
	}

	public void setCatagoryId(String catagoryId) {
		this.catagoryId = catagoryId;
	}

	public String getCatagoryName() {
		return catagoryName;
	}

	public void setCatagoryName(String catagoryName) {
		this.catagoryName = catagoryName;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getVer() {
		return ver;
	}

	/**
	 * Per the field note, -1 marks a version to skip; this setter accepts that value like any
	 * other int.
	 */
	public void setVer(int ver) {
		this.ver = ver;
	}

}
