package com.lorlemex.gxexapp.entity;

/**
 * @Title: MyAppliesEntity
 * @Description: TODO 我的申请实体类
 */
public class MyAppliesEntity {
}
