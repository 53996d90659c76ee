package com.lorlemex.gxexapp.entity;

/**
 * @Title: IndustryNewsEntity
 * @Description: TODO 行业新闻
 */
public class IndustryNewsEntity {
    public int id;
    public String title;
    public String coverLocation;
    //2：公证
    public float categoryId ;
    public String updateTime;
}
