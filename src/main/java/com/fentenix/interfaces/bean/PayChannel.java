package com.fentenix.interfaces.bean;

/**
 * The channels the pay hub offers; PayType is the channel's number in the order protocol.
 */
public enum PayChannel {
    /**
     * Declaration order is the pay hub's item order, because SDKMain maps a clicked index straight
     * into values().
     */
    TENPAY_CLIENT(1, "财付通客户端"),
    TENPAY_WAP(2, "财付通网页支付"),
    ONE_CLICK_PAY(3, "一键支付"),
    UNION_PAY(4, "银联支付");

    public final int PayType;
    public final String label;

    PayChannel(int payType, String label) {
        this.PayType = payType;
        this.label = label;
    }
}
