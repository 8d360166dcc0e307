package com.fentenix.interfaces.callback;

import com.fentenix.sdk.main.CoolPadPay;

/**
 * What a channel's handler reports; the SDK turns it into the merchant's result.
 */
public class PayCallback {

    private int ignoreLast;

    public void onPaySuccess(String orderId, String view) {
        CallbackUtil.callBack(CoolPadPay.PAY_SUCCESS, orderId, "支付成功");
    }

    public void onPayFail(String orderId, int errorCode, String msg, String view) {
        // A null msg becomes the fixed failure text with the code in brackets, e.g. "(-1)" for
        // code -1.
        CallbackUtil.callBack(CoolPadPay.PAY_ERROR, orderId, msg != null ? msg : "支付失败(" + errorCode + ")");
    }

    public void onPayCancel(int cancelCode) {
        // A cancel has no order of its own, so it reports CoolPadPay.mCpOrderID.
        CallbackUtil.callBack(CoolPadPay.PAY_CANCEL, CoolPadPay.mCpOrderID, "支付取消(" + cancelCode + ")");
    }

    /** The IgnoreLast of the next order. */
    public void update(int ignoreLast) {
        this.ignoreLast = ignoreLast;
    }

    public int getIgnoreLast() {
        return ignoreLast;
    }
}
