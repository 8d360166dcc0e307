package com.fentenix.interfaces.callback;

/**
 * The merchant's receiver of a payment's result: a CoolPadPay.PAY_* state, the order ID and a message.
 */
public interface IPayResultCallback {
    /**
     * Called at most once for each callback set through CallbackUtil.
     */
    void onPayResult(int payState, String orderid, String extraMsg);
}
