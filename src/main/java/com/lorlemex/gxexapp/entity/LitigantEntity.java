/*
 * Serializable holder for one party: name, identity number and type, address, and contact name and
 * phone. Some fields begin with a capital letter, so Gson maps them only from JSON keys spelled
 * the same way.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

/**
 * @Title: LitigantEntity
 * @Description: TODO 当事人实体
 */
public class LitigantEntity implements Serializable {
	public String PartyName;
	public String IdentificationNumber;
	public String address;
	public String isMainBody;
	public String CredentialsType;
	public String addressName;
	public String addressPhone;
	public String GXaddress;
	public String PartyPhone;

	/**身份类型*/
	public String identityTypekey;
	public String identityType;
	public String identityTypeName;
}
