/*
 * Plain id and name pair; keeping id as a string preserves its leading zeros.
 */
package com.lorlemex.gxexapp.entity;

public class UniqueListEntity {

    /**
     * id : 000000011011210100036000010
     * name : 不动产权证明
     */

    public String id;
    public String name;
}
