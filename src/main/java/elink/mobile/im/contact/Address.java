/*
 * Mutable bean of two strings and an int with plain accessors; unset strings stay null and the int
 * stays 0.
 */
package elink.mobile.im.contact;

/**
 * 未读数统计项
 */
public class Address {

	// 来源标记
	private String street;
	// 发送者或群组ID
	private String city;
	// 数量
	private int zipCode;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getZipCode() {
		return zipCode;
	}

	public void setZipCode(int zipCode) {
		this.zipCode = zipCode;
	}

}
