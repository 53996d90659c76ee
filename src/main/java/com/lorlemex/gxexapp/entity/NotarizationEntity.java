/*
 * Serializable notarization item holding raw key-value data, a free count that defaults to 1, a
 * selection flag, a wanted count and a list of rawData entries that starts empty.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * @Title: NotarizationEntity
 * @Description: TODO 公证item
 */
public class NotarizationEntity implements Serializable {

    public Map<String, String> getRawData() {
        return rawData;
    }

    /**
     * Has no initializer, so both this field and getRawData stay null until the map is assigned.
     */
    public Map<String, String> rawData;
    //份数下限（免费）
    public int freecount = 1;
    public boolean ifSelect = false;
    public String name;
    public int wantedCount;
    //如果为true时候 展开inout 在rawDatas取出第一项，位置position 在设置一个bean
    public ArrayList<rawData> mRawDatas = new ArrayList<>();
}
