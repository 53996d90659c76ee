/*
 * Serializable material requirement: a name, a description, a copy count and an int array imgs,
 * which stays null until it is set.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

public class materialMap implements Serializable{

    /**
     * name : 软装材料检测报告 软装材料环保证明
     * desc : 软装材料检测报告、软装材料环保证明
     * copy : 0
     * imgs : [11,11,11,11,11]
     */

    public String name;
    public String desc;
    public int copy;
    public int[] imgs;
}
