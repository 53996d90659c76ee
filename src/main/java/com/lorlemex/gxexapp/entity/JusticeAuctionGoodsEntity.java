package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

/**
 * @Title: JusticeAuctionGoodsEntity
 * @Description: TODO 竞拍产品实体
 */
public class JusticeAuctionGoodsEntity implements Serializable {
    public String id;
    public int category;// 商品类型 1.房产2.土地4.车子6.普通商品7.其他
    public String name;
    public String coverLocation;
    public String goodsId;//参数关联表Id（和category一起用）
    public String detailIntroduction;
    public int couldBookFlag;// 是否可以预约看样:0-不可以,1-可以
    /**
     * currentPrice is text while price is an int; the two fields are separate and filled
     * independently.
     */
    public String currentPrice;
    public int attentionQuantity;
    public int hits;// 点击量
    public String handleCompany;// 所属拍卖会
    public int photoAlbum;
    public String buyWay;
    public String deadline;// 截止时间; NVARCHAR2(15)
    public String remark;
    public int auctionCategory;// 拍卖分类（同处置方式）
    public int shelfStatus;// 上架状态(1:已上架；2:已下架; 3:报名中;4:成交)
    /**
     * deposit and increasePrice are doubles, so arithmetic on these amounts can carry rounding
     * error.
     */
    public double deposit;
    public double increasePrice;
    public String startDate;
    public String startTime;
    public double marketReferencePrice;
    public String evaluationPrice;// 评估价 有双for或0分隔
    public String deadlineTime;// 截止时间
    public int checkInQuantity;// 浏览量  商品每次被浏览一次，浏览量就会加1
    public int reserveQuantity;// 预约量
    public int price;
    /**
     * A text flag, kept separate from the int couldBookFlag.
     */
    public String ifCouldBook;//是否可预约
}
