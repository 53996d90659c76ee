package com.lorlemex.gxexapp.entity;

/**
 * @Title: EvaluatOrComplaintEntity
 * @Description: TODO 评价或者投诉实体
 */
public class EvaluatOrComplaintEntity {
    //评价star
    public int evaluateStar;
    //评价、投诉内容
    public String content;
    /**
     * userId is a string here, while the address entities hold an int userId.
     */
    public String userId;
    public String handleUser;
    //业务id
    public String bizId;
    //类型：投诉还是评价，0：投诉,1:评价
    public int complaintType ;
    //业务类型 0 公证；2：拍卖
    public String bizSource ;
    //业务名称 如:公证申请、拍卖申请
    public String bizName ;
}
