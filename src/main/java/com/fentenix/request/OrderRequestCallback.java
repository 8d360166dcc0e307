package com.fentenix.request;

import org.json.JSONObject;

/**
 * Follows an order request: before it, its reply, or its failure as a reply-form JSON.
 */
public interface OrderRequestCallback {
    void onPreExecute();

    /**
     * Also receives {} when the body was not JSON. Only transport failures go to onError.
     */
    void onPostExeute(JSONObject result);

    void dismissPD();

    void onError(JSONObject result);
}
