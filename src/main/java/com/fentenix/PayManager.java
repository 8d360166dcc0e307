package com.fentenix;

import android.content.Context;

import com.fentenix.interfaces.authentactor.AccountBean;

/**
 * Holds the SDK's session: the application context, the merchant's appId and the paying account.
 */
public class PayManager {

    /**
     * One eager, static instance, so every caller shares a single session, and each write here
     * changes it for all of them.
     */
    private static final PayManager INSTANCE = new PayManager();

    public Context context;
    public String appId = "";
    /** The payer of the current order; it travels in the order request's header. */
    public AccountBean account;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /**
     * HttpReqTask reads its server settings through this context, so init must run before any
     * order.
     */
    public void init(Context context) {
        this.context = context;
    }
}
