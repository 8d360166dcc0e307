/*
 * Reads the order reply's body. Response.decodeJson only passes in a body whose header CmdID
 * equals the order request's, so replies to other commands never reach it.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.OrderReq;

import org.json.JSONObject;

/**
 * The reply to an OrderReq: body {"OrderInfo": {"OrderID", "PayChannel", "PayParam"}, "view"}.
 */
public class OrderRsp extends Response {

    public static class OrderInfo {
        public String OrderID;
        public int payChannel;
        public String PayParam;
    }

    private OrderInfo orderInfo;
    private String view;

    @Override
    protected int getCmdID() {
        return OrderReq.CMD_ID;
    }

    @Override
    protected void decodeBody(JSONObject body) {
        JSONObject info = body.optJSONObject("OrderInfo");
        // Without OrderInfo, getOrderInfo stays null. Missing keys inside OrderInfo become "" for
        // the strings and -1 for the channel.
        if (info != null) {
            orderInfo = new OrderInfo();
            orderInfo.OrderID = info.optString("OrderID");
            orderInfo.payChannel = info.optInt("PayChannel", -1);
            orderInfo.PayParam = info.optString("PayParam");
        }
        // The null fallback keeps a missing view distinct from an empty one.
        view = body.optString("view", null);
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getView() {
        return view;
    }
}
