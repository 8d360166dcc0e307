/*
 * STAND-IN for the pay server, for the tests and the example: a small HTTP server on this machine
 * (the settings pay_server_url and tenpay_wap_url point at it). It places each order it is sent:
 * an order ID of its own, PayChannel = the PayType ordered, and for TenPay a PayParam with token_id
 * and bargainor_id. The server is billing: it takes no money, so one-click pay and UnionPay orders
 * and TenPay's WAP page answer unpaid unless a test's own call to setPaid(true) says otherwise.
 */
package com.fentenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {

    public static final int PORT = 18631;
    private static final int TENPAY_CLIENT = 1, TENPAY_WAP = 2;
    private static final AtomicInteger ORDER_SEQ = new AtomicInteger();
    private static HttpServer sServer;
    private static volatile boolean sPaid;

    /** The last order request received. */
    public static volatile JSONObject lastRequest;

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        sServer.createContext("/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    send(exchange, "application/json", order(new JSONObject(
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
                } catch (JSONException e) {
                    exchange.sendResponseHeaders(400, -1);
                    exchange.close();
                }
            }
        });
        sServer.createContext("/wap", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                send(exchange, "text/html", query != null && query.contains("pay_result=") ? "<html>done</html>"
                        : "<html><script>location.href='/wap?pay_result=" + (sPaid ? 0 : 66200003) + "'</script></html>");
            }
        });
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** For tests only: whether the payments that need the server's own charge go through. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    private static String order(JSONObject request) throws JSONException {
        lastRequest = request;
        int payType = request.getJSONObject("body").getInt("PayType");
        boolean tenpay = payType == TENPAY_CLIENT || payType == TENPAY_WAP;
        JSONObject info = new JSONObject().put("OrderID", "FX" + ORDER_SEQ.incrementAndGet()).put("PayChannel", payType);
        if (tenpay) {
            info.put("PayParam", "token_id=" + UUID.randomUUID() + "&bargainor_id=1900000001");
        }
        JSONObject header = new JSONObject().put("CmdID", request.getJSONObject("header").getInt("CmdID"))
                .put("RetCode", tenpay || sPaid ? 0 : 1).put("ErrMsg", tenpay || sPaid ? "" : "订单未支付");
        return new JSONObject().put("header", header).put("body", new JSONObject().put("OrderInfo", info)).toString();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
