/*
 * Carries an order's ID, pay parameter and view from the order reply, plus the IgnoreLast value,
 * from the pay step to a channel's handler.
 */
package com.fentenix.interfaces.bean;

/**
 * A placed order as a channel's handler pays it.
 */
public class PayInfoBean {

    private final String orderID;
    private final String payParam;
    private final String view_Schema;
    /**
     * This is the only field that can change after construction, through setIgnoreLast.
     */
    private int ignoreLast;

    public PayInfoBean(String orderID, String payParam, String view_Schema, int ignoreLast) {
        this.orderID = orderID;
        this.payParam = payParam;
        this.view_Schema = view_Schema;
        this.ignoreLast = ignoreLast;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPayParam() {
        return payParam;
    }

    public String getView_Schema() {
        return view_Schema;
    }

    public int getIgnoreLast() {
        return ignoreLast;
    }

    public void setIgnoreLast(int ignoreLast) {
        this.ignoreLast = ignoreLast;
    }
}
