package com.lorlemex.gxexapp.entity;

/**
 * 聊天消息
 */
public class DataMsg {
}
