package com.bravano.vvportal.model;

/**
 * One row of the member's shelf: type 1 holds a BookItem, type 2 a Series. addTime is when it was
 * shelved (milliseconds) and order its stored order number. pending marks a row whose change has
 * not been saved yet.
 */
public class ShelfItem {

    public int type;
    public long addTime;
    public int order;
    public Accessory item;
    public boolean pending;

    public ShelfItem(int type, long addTime, int order, Accessory item, boolean pending) {
        this.type = type;
        this.addTime = addTime;
        this.order = order;
        this.item = item;
        this.pending = pending;
    }
}
