/*
 * The same address fields as AddressEntity, but without the id, default flag or newFlag, and not
 * Serializable.
 */
package com.lorlemex.gxexapp.entity;

public class DefaultAddressEntity {
	public String name;
	public String phone;
	public String province;
	public String city;
	public String county;
	public String detailAddress;
	public int userId;
	public int dirty;
}
