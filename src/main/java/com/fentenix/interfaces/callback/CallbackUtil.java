package com.fentenix.interfaces.callback;

/**
 * Hands a payment's result to the callback that CoolPadPay.startPay set, once.
 */
public class CallbackUtil {

    private static IPayResultCallback sCallback;

    public static void setCallback(IPayResultCallback callback) {
        sCallback = callback;
    }

    public static void callBack(int payState, String orderId, String extraMsg) {
        // The callback is cleared before it is called, so a second result for the same payment is
        // dropped.
        IPayResultCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onPayResult(payState, orderId, extraMsg);
        }
    }
}
