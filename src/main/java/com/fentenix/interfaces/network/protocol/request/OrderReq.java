/*
 * Builds the JSON for an order request. The constructor and setPayByFlag fill the body once, but
 * the header is rebuilt on every toString call. The header therefore carries whatever appId and
 * account PayManager holds when the request is sent, not when it was created.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.PayManager;
import com.fentenix.interfaces.network.framwork.ABSHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order request. Its header names the merchant's app and, when one is logged in, the payer.
 */
public class OrderReq {

    public static final int CMD_ID = 0x0201;

    private final JSONObject body = new JSONObject();

    public OrderReq(int payType, String payInfo, String feeID, String finalPayPrice, int ignoreLast,
                    String payPwd, String transID) {
        try {
            // Every key appears even when its value is an empty string, but a null string argument
            // leaves its key out.
            body.put("PayType", payType).put("PayInfo", payInfo).put("FeeID", feeID)
                    .put("FinalPayPrice", finalPayPrice).put("IgnoreLast", ignoreLast)
                    .put("PayPwd", payPwd).put("TransID", transID);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Optional. Calling it again replaces the earlier value.
     */
    public void setPayByFlag(int payByFlag) {
        try {
            body.put("PayByFlag", payByFlag);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The request as it is sent. */
    @Override
    public String toString() {
        PayManager manager = PayManager.getInstance();
        try {
            JSONObject header = new JSONObject().put("CmdID", CMD_ID).put("Version", ABSHeader.Version)
                    .put("PlatID", ABSHeader.PlatID).put("AppID", manager.appId);
            // Without a logged-in payer, the header has no Account key.
            if (manager.account != null) {
                header.put("Account", manager.account.toJson());
            }
            return new JSONObject().put("header", header).put("body", body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
