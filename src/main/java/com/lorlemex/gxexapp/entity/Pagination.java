/*
 * Paging state: build sets a zero-based index and size, and total is filled in later.
 */
package com.lorlemex.gxexapp.entity;

public class Pagination {
    public static final int DEFAULT_SIZE = 10;

    public int count;
    public int total;

    /**
     * 当前页，0开始
     */
    public int index;
    /**
     * 一页数量
     */
    public int size;

    public static Pagination build(int index, int size) {
        Pagination p = new Pagination();
        p.index = index;
        p.size = size;
        return p;
    }

    public boolean noMorePages() {
        // Returns true when total is zero or less, or when index has reached total-1; for example,
        // total 3 with index 2 gives true.
        return total <= 0 || index >= (total - 1);
    }
}
