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

	public String getName() {
		return catagoryId;
	}

	public void setName(String catagoryId) {
		this.catagoryId = catagoryId;
	}

	public String getTitle() {
		return catagoryName;
	}

	public void setTitle(String catagoryName) {
		this.catagoryName = catagoryName;
	}

	public int getLevel() {
		return sort;
	}

	public void setLevel(int sort) {
		this.sort = sort;
	}

	public int getCount() {
		return ver;
	}

	public void setCount(int ver) {
		this.ver = ver;
	}

}
