/*
 * Mutable bean linking two string ids with a long sort value through plain accessors; its ids are
 * strings, while Contact keeps department ids as UUID.
 */
package elink.mobile.im.contact;

/**
 * 部门与人员的对应关系（map_dep_emp 表）
 */
public class Badge {

	// 人员ID
	private String employeeId;
	// 部门ID
	private String departId;
	// 排序
	private long sort;

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

}
