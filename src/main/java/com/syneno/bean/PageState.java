/*
 * Holds a mutable page index and total with plain accessors and no range checks.
 */
package com.syneno.bean;

public class PageState {

    private int index;
    private int total;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
