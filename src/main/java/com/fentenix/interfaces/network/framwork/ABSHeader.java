package com.fentenix.interfaces.network.framwork;

/**
 * The header of every pay-server message.
 */
public class ABSHeader {

    /** Protocol version sent with each request. */
    public static final String Version = "1.0";
    /** The platform, Android. */
    public static final int PlatID = 1;

    /**
     * Response.decodeJson fills these in. RetCode is -1 when the reply has none.
     */
    public int CmdID;
    public int RetCode;
    public String ErrMsg;
}
