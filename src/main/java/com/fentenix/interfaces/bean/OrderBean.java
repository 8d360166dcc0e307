package com.fentenix.interfaces.bean;

/**
 * What the pay hub orders. The SDK has no source for the fee ID, price, password and
 * transaction ID, so they stay empty.
 */
public class OrderBean {

    private final PayChannel payChannel;
    private final String payInfo;
    /**
     * SDKMain copies this from PayCallback.getIgnoreLast when it builds the order.
     */
    private final int ignoreLast;
    private final int payByBind;

    /**
     * @param payByBind the one-click pay flag, -1 when the channel has none
     */
    public OrderBean(PayChannel payChannel, String payInfo, int ignoreLast, int payByBind) {
        this.payChannel = payChannel;
        this.payInfo = payInfo;
        this.ignoreLast = ignoreLast;
        this.payByBind = payByBind;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public String getPayInfo() {
        return payInfo;
    }

    /**
     * This and the other three empty getters feed OrderReq, which sends them in the body as empty
     * strings.
     */
    public String getFeeID() {
        return "";
    }

    public String getFinalPayPrice() {
        return "";
    }

    public int getIgnoreLast() {
        return ignoreLast;
    }

    public String getPayPwd() {
        return "";
    }

    public String getTransID() {
        return "";
    }

    public int getPayByBind() {
        return payByBind;
    }
}
