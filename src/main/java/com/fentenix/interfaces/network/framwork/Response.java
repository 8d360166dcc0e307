package com.fentenix.interfaces.network.framwork;

import org.json.JSONObject;

/**
 * A pay-server reply: {"header": {"CmdID", "RetCode", "ErrMsg"}, "body": {...}}.
 */
public abstract class Response {

    protected final ABSHeader mHeader = new ABSHeader();

    public ABSHeader getmHeader() {
        return mHeader;
    }

    /** The command this reply answers. */
    protected abstract int getCmdID();

    protected abstract void decodeBody(JSONObject body);

    /**
     * @return the reply, or null when the JSON is not a reply of cls's command
     */
    public static Response decodeJson(Class<? extends Response> cls, JSONObject json) {
        Response rsp;
        try {
            // cls needs an accessible no-argument constructor; otherwise this throws
            // IllegalArgumentException.
            rsp = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        JSONObject header = json == null ? null : json.optJSONObject("header");
        // A null JSON, a missing header, or a CmdID of another command (absent reads as -1) all
        // give null. The {} that HttpReqTask passes on gives null too.
        if (header == null || header.optInt("CmdID", -1) != rsp.getCmdID()) {
            return null;
        }
        rsp.mHeader.CmdID = rsp.getCmdID();
        // A missing RetCode reads as -1, and a missing ErrMsg as an empty string.
        rsp.mHeader.RetCode = header.optInt("RetCode", -1);
        rsp.mHeader.ErrMsg = header.optString("ErrMsg");
        JSONObject body = json.optJSONObject("body");
        // With no body, only the header is filled and decodeBody is not called.
        if (body != null) {
            rsp.decodeBody(body);
        }
        return rsp;
    }
}
