/*
 * Mutable bean for a department record: UUID ids for itself, its parent and its domain, path and
 * name strings, a short version, a double sort key and an update Timestamp. Setters store the
 * given references directly and getters return them.
 */
package elink.mobile.im.contact;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * 部门信息（Department 表）
 */
public class Contact {

	// 部门ID
	private UUID departId;
	// 上级部门ID
	private UUID pDepartId;
	// 所属域ID
	private UUID domainID;
	// 部门ID路径
	private String deptPath;
	// 部门名称路径
	private String deptPathName;
	// 部门名称
	private String departName;
	// 版本
	private short ver;
	// 排序
	private double sort;
	// 最后更新时间
	private Timestamp lastupdate;
	/**
	 * status has a setter but no getter, so it can be written but not read through this class.
	 */
	private short status;

	/**
	 * Ids here are UUID while Badge keeps department ids as String, so matching the two needs
	 * toString or UUID.fromString.
	 */
	public UUID getDepartId() {
		return departId;
	}

	public void setDepartId(UUID departId) {
		this.departId = departId;
	}

	public UUID getPDepartId() {
		return pDepartId;
	}

	public void setPDepartId(UUID pDepartId) {
		this.pDepartId = pDepartId;
	}

	public UUID getDomainID() {
		return domainID;
	}

	public void setDomainID(UUID domainID) {
		this.domainID = domainID;
	}

	public String getDeptPath() {
		return deptPath;
	}

	public void setDeptPath(String deptPath) {
		this.deptPath = deptPath;
	}

	public String getDeptPathName() {
		return deptPathName;
	}

	public void setDeptPathName(String deptPathName) {
		this.deptPathName = deptPathName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public short getVer() {
		return ver;
	}

	public void setVer(short ver) {
		this.ver = ver;
	}

	public double getSort() {
		return sort;
	}

	public void setSort(double sort) {
		this.sort = sort;
	}

	public Timestamp getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setStatus(short status) {
		this.status = status;
	}

}
