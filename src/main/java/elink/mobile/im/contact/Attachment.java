package elink.mobile.im.contact;

import java.util.UUID;

/**
 * 域（公司）信息（domains 表）
 */
public class Attachment {

	// 域ID
	private UUID domainID;
	// 域名称
	private String domainName;
	// 域版本
	private long domainVer;

	public UUID getFileId() {
		return domainID;
	}

	public UUID getId() {
		return domainID;
	}

	public void setFileId(UUID domainID) {
		this.domainID = domainID;
	}

	public String getFileName() {
		return domainName;
	}

	public void setFileName(String domainName) {
		this.domainName = domainName;
	}

	public long getFileSize() {
		return domainVer;
	}

	public void setFileSize(long domainVer) {
		this.domainVer = domainVer;
	}

}
