/*
 * One evaluation the user gave, with its star rating, content, the reply to it and the business it
 * concerns, all held as Strings.
 */
package com.lorlemex.gxexapp.entity;

public class GetMyEvaluateEntity {
	public String userId;
	public String state;
	public String stamp;
	public String evaluateStar;
	public String content;
	public String handleUser;
	public String replyContent;
	public String replyTime;
	public String replyPerson;
	public String id;
	public String bizId;
	public String bizName;
	public String bizSource;
	public String lkup_handleUser;
	public String certName;
}
