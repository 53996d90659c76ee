package com.lorlemex.gxexapp.entity;

/**
 * @Title: MessagesEntity
 * @Description: TODO 消息实体类
 */
public class MessagesEntity {
    /**
     * Every new message starts collapsed and visible.
     */
    public String id;
    public String title;
    public String content;
    public String sendTime;
    //是否展开---默认不展开
    public boolean isClick = false;
    //是否显示，默认显示
    public boolean visible = true;
    //0：未读，1：已读
    public String state;
}
