/*
 * FAQ entry like BusinessFaqEntity, but with every value as a String, plus an id and two row
 * number fields.
 */
package com.lorlemex.gxexapp.entity;

public class FAQEntity {
	public String keyWord;
	public String question;
	public String answer;
	public String creator;
	public String createTime;
	public String state;
	public String id;
	public int row_number;
	public int ROW_NUMBER;
}
