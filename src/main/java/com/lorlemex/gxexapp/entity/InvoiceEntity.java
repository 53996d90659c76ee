package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

/**
 * @Title: InvoiceEntity
 * @Description: TODO 发票
 */
public class InvoiceEntity implements Serializable {
    public String id;
    //返回的是appuser对对象名称
    public String webUserId;
    public String bizName;
    public String amount;
    //1, 待申请2，待邮寄3，待领取4，已领取
    public String state;
    //下载路径
    public String invoiceDownloadUrl;
    //申请时间
    public String stamp;
}
