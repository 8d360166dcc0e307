package com.fentenix.interfaces.network.protocol.response;

/**
 * An order's outcome as OnOrder hands it on.
 */
public class OrderMsgResponse {
    public String OrderID;
    /**
     * Stays -1 until set. SDKMain treats any value other than the two TenPay types as already
     * paid.
     */
    public int PayChannel_child = -1;
    public String PayParam;
    public String view_Schema;
    public int RetCode;
    public String ErrorMsg;
    public String PayInfo;
}
