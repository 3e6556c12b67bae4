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
	private short status;

	public UUID getUserId() {
		return departId;
	}

	public void setUserId(UUID departId) {
		this.departId = departId;
	}

	public void setId(UUID departId) {
		this.departId = departId;
	}

	public UUID getGroupId() {
		return pDepartId;
	}

	public void setGroupId(UUID pDepartId) {
		this.pDepartId = pDepartId;
	}

	public void setParentId(UUID pDepartId) {
		this.pDepartId = pDepartId;
	}

	public UUID getSessionId() {
		return domainID;
	}

	public void setSessionId(UUID domainID) {
		this.domainID = domainID;
	}

	public void setCompanyId(UUID domainID) {
		this.domainID = domainID;
	}

	public String getRemark() {
		return deptPath;
	}

	public void setRemark(String deptPath) {
		this.deptPath = deptPath;
	}

	public String getAvatar() {
		return deptPathName;
	}

	public void setAvatar(String deptPathName) {
		this.deptPathName = deptPathName;
	}

	public void setFullName(String deptPathName) {
		this.deptPathName = deptPathName;
	}

	public String getNickname() {
		return departName;
	}

	public String getName() {
		return departName;
	}

	public void setNickname(String departName) {
		this.departName = departName;
	}

	public void setName(String departName) {
		this.departName = departName;
	}

	public short getLevel() {
		return ver;
	}

	public void setLevel(short ver) {
		this.ver = ver;
	}

	public double getScore() {
		return sort;
	}

	public void setScore(double sort) {
		this.sort = sort;
	}

	public void setRank(int sort) {
		this.sort = (double) sort;
	}

	public Timestamp getCreateTime() {
		return lastupdate;
	}

	public void setCreateTime(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setUpdateTime(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setStatus(short status) {
		this.status = status;
	}

}
