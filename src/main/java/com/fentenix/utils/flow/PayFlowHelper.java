package com.fentenix.utils.flow;

import com.fentenix.utils.Logger;

/**
 * Numbers the payment flows of a session.
 */
public class PayFlowHelper {

    private static int sFlowCount;

    public static void start() {
        // Pre-increment numbers flows from 1. The count lasts for the process and is not
        // synchronized.
        Logger.info("pay flow " + (++sFlowCount) + " start");
    }
}
