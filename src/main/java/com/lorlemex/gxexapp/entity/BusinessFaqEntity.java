/*
 * Data holder for one FAQ entry: keyword, question, answer, creator id, creation time and state.
 */
package com.lorlemex.gxexapp.entity;

import java.util.Date;

public class BusinessFaqEntity {
	public String keyWord;
	public String question;
	public String answer;
	public int creator;
	public Date createTime;
	public int state;
}
