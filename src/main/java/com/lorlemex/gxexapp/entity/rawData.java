/*
 * One configurable data item with pricing, sort order, codes and a copy count; copys is the only
 * field that has accessors.
 */
package com.lorlemex.gxexapp.entity;

public class rawData {
    /**
     * id : 81250618125033009
     * key : 0
     * value : 是否曾经在外地取得该证照
     * seek : 0
     * datacode : T1132504
     * datavalue :
     * sort : 400
     */

    public int id;
    public String key;
    public String name;
    public int price;
    public int freecount;
    public int copyfee;
    public String seek;
    public String desc;
    public int sort;
    public String datacode;
    public String datavalue;
    public int copys;
    public String seekkey;
    public String NameOfMaterials;
    public int NumberOfMaterials;

    /**
     * getCopys and setCopys read and write the public copys field directly and do not check for
     * negative values.
     */
    public int getCopys() {
        return copys;
    }

    public void setCopys(int copys) {
        this.copys = copys;
    }
}
