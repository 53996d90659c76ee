package com.lorlemex.gxexapp.adapter;

/**
 * 聊天消息列表的适配器
 */
public class MsgAdapter {
}
