/*
 * Posts an order request as JSON to the configured server on a background thread and reports back
 * on the main thread through an OrderRequestCallback. The caller's thread reads the settings and
 * calls onPreExecute. The worker sends the request and reads the reply. The main thread then calls
 * dismissPD, followed by onPostExeute or onError depending on whether the worker failed. Network
 * and HTTP failures are turned into reply-shaped JSON, so both paths carry the same structure.
 */
package com.fentenix.interfaces.network;

import com.fentenix.PayManager;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.request.OrderRequestCallback;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the pay server, whose address is the setting pay_server_url.
 */
public class HttpReqTask {

    private static final HttpReqTask INSTANCE = new HttpReqTask();
    private static final int TIMEOUT_MS = 15000;

    public static HttpReqTask getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs the order off the main thread. A body that is not JSON reaches onPostExeute as an empty
     * object; a failed request reaches onError as a reply with RetCode -1 and the reason.
     */
    public void order(final OrderReq req, final OrderRequestCallback callback) {
        // Both settings are read here, before the worker starts. A name missing from the resources
        // makes getString throw in the caller, before onPreExecute runs.
        final String serverUrl = ResourceHelper.getString(PayManager.getInstance().context, "pay_server_url");
        final String networkError = ResourceHelper.getString(PayManager.getInstance().context, "ipay_network_error");
        callback.onPreExecute();
        new AbstractAsyncTask<JSONObject>() {
            // Set only by the worker when the request fails. It is read in onPostExecute, which
            // runs after the worker has posted its result to the main thread.
            private boolean failed;

            @Override
            protected JSONObject doInBackground() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    // Turning output on makes HttpURLConnection send a POST.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(req.toString().getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200 is handled like a network failure, so it reaches
                    // onError.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // The \A delimiter makes the whole body a single token. An empty body gives no
                    // token and becomes "".
                    Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                    String reply = scanner.hasNext() ? scanner.next() : "";
                    scanner.close();
                    try {
                        return new JSONObject(reply);
                    } catch (JSONException e) {
                        // A body that does not parse, such as an empty one, becomes {}, which
                        // Response.decodeJson later rejects because it has no header.
                        return new JSONObject();
                    }
                } catch (IOException e) {
                    Logger.error("order request failed: " + e);
                    failed = true;
                    try {
                        // Shaped like a server reply with the order's CmdID, so decoding it as an
                        // OrderRsp succeeds. The result has RetCode -1 and an ErrMsg made of the
                        // network-error text followed by the exception message in parentheses.
                        return new JSONObject().put("header", new JSONObject().put("CmdID", OrderReq.CMD_ID)
                                .put("RetCode", -1).put("ErrMsg", networkError + " (" + e.getMessage() + ")"));
                    } catch (JSONException impossible) {
                        throw new IllegalStateException(impossible);
                    }
                }
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                callback.dismissPD();
                if (failed) {
                    callback.onError(reply);
                } else {
                    callback.onPostExeute(reply);
                }
            }
        }.execute();
    }
}
