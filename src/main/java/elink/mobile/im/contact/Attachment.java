/*
 * Mutable bean holding a UUID id, a name and a long version; Conversation carries one as its
 * domain. Fields start null or 0.
 */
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

	public UUID getDomainID() {
		return domainID;
	}

	public void setDomainID(UUID domainID) {
		this.domainID = domainID;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public long getDomainVer() {
		return domainVer;
	}

	public void setDomainVer(long domainVer) {
		this.domainVer = domainVer;
	}

}
