/*
 * One home page banner with its title, image, action target and type, and a sort value.
 */
package com.lorlemex.gxexapp.entity;

/**
 * @Title: HomePageBannersEntity
 * @Description: TODO 轮播图
 */
public class HomePageBannersEntity {
    public String id;
    public String title;
    public String backgroundImageUrl;
    public String actionUrl;
    public int sort;
    public String actionType;
    //1：启用，0：禁用
    public int enabled ;
}
