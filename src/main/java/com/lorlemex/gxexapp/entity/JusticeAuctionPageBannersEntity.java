package com.lorlemex.gxexapp.entity;

/**
 * @Title: JusticeAuctionPageBannersEntity
 * @Description: TODO 司法拍卖轮播图
 */
public class JusticeAuctionPageBannersEntity {
    public String title;
    //跳转地址
    public String actionUrl;
    public String backgroundImageUrl;
    /**
     * Unlike HomePageBannersEntity, this class has no id field.
     */
    public int enabled;
    public int sort;
}
