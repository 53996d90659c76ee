/*
 * Holds one required item's name, description and copy count.
 */
package com.lorlemex.gxexapp.entity;

public class UniqueNeededList {
    /**
     * desc : 营业执照副本原件扫描件
     * name : 法定代表人证明
     * copy : 1
     */

    public String desc;
    public String name;
    public int copy;
}
