/*
 * Tests the order step of three pay channels (the tenpay, oneclickpay and uppay OnOrder classes)
 * against PayServer on its local port, checking the OrderMsgResponse each one hands the callback.
 * Orders run asynchronously. The shared callback stores each answer in reply, and awaitReply polls
 * for it while draining the Robolectric main looper, so callbacks posted to the main thread get to
 * run. setUp initialises PayManager and starts the server unpaid before every test. start()
 * returns early when the server is already running, and stop() clears it, so the next setUp can
 * restart it.
 */
package com.fentenix.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fentenix.PayManager;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.stub.PayServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnOrderTest {

    private Application app;
    private OrderMsgResponse reply;
    /**
     * Overwrites reply with each result cast to OrderMsgResponse, so only the latest answer is
     * kept. Each order must be awaited before the next one starts.
     */
    private final AbstractAsyncTask.Callback callback = result -> reply = (OrderMsgResponse) result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PayManager.getInstance().init(app);
        PayServer.start();
        PayServer.setPaid(false);
    }

    /**
     * Clears reply first so an earlier order's answer is not returned. It then polls at most 200
     * times at 50 ms, about 10 seconds, idling the main looper each time. It returns null on
     * timeout, and the callers' field accesses then fail.
     */
    private OrderMsgResponse awaitReply() throws InterruptedException {
        reply = null;
        for (int i = 0; i < 200 && reply == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    /**
     * PayServer stores each /order request in lastRequest before answering, so this is the body of
     * the order just awaited.
     */
    private JSONObject lastBody() throws Exception {
        return PayServer.lastRequest.getJSONObject("body");
    }

    @Test
    public void eachChannelGetsTheServersOrder() throws Exception {
        // The server gives TenPay orders RetCode 0 whatever setPaid says, along with an FX order
        // ID and a token_id/bargainor_id PayParam. PayChannel_child echoes the PayType ordered,
        // and PayInfo echoes the merchant string.
        new com.fentenix.pay.channel.tenpay.OnOrder().startOrder(app, new OrderBean(PayChannel.TENPAY_WAP, "cp=1", 0, -1), callback);
        OrderMsgResponse tenpay = awaitReply();
        assertEquals(0, tenpay.RetCode);
        assertEquals(PayChannel.TENPAY_WAP.PayType, tenpay.PayChannel_child);
        assertTrue(tenpay.OrderID.startsWith("FX"));
        assertTrue(tenpay.PayParam, tenpay.PayParam.matches("token_id=.+&bargainor_id=.+"));
        assertEquals("cp=1", tenpay.PayInfo);

        new com.fentenix.pay.channel.oneclickpay.OnOrder().startOrder(app, new OrderBean(PayChannel.ONE_CLICK_PAY, "cp=2", 0, 1), callback);
        // While unpaid, the server answers non-TenPay orders with RetCode 1 and ErrMsg "订单未支付",
        // which ends up in ErrorMsg. An OrderBean last argument of 1 puts PayByFlag 1 into the
        // request body.
        assertEquals("订单未支付", awaitReply().ErrorMsg);
        assertEquals(1, lastBody().getInt("PayByFlag"));
        // The same order with -1 sends no PayByFlag at all.
        new com.fentenix.pay.channel.oneclickpay.OnOrder().startOrder(app, new OrderBean(PayChannel.ONE_CLICK_PAY, "cp=2", 0, -1), callback);
        awaitReply();
        assertFalse(lastBody().has("PayByFlag"));

        PayServer.setPaid(true);
        // UnionPay orders through placeOrder rather than startOrder. Once paid, the server gives
        // RetCode 0.
        new com.fentenix.pay.channel.uppay.OnOrder().placeOrder(app, new OrderBean(PayChannel.UNION_PAY, "cp=3", 0, -1), callback);
        OrderMsgResponse uppay = awaitReply();
        assertEquals(0, uppay.RetCode);
        assertEquals("cp=3 " + PayChannel.UNION_PAY.PayType, uppay.PayInfo + " " + uppay.PayChannel_child);
    }

    @Test
    public void aReplyOfAnotherCommandOrNoServerIsAFailure() throws Exception {
        // Frees PayServer's port for a server that answers every path with only a header: CmdID 1
        // and RetCode 0, with no body. The TenPay order still reports RetCode 1001 and "支付失败".
        PayServer.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", PayServer.PORT), 0);
        other.createContext("/", exchange -> {
            byte[] body = "{\"header\":{\"CmdID\":1,\"RetCode\":0}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            new com.fentenix.pay.channel.tenpay.OnOrder().startOrder(app, new OrderBean(PayChannel.TENPAY_CLIENT, "cp=1", 0, -1), callback);
            OrderMsgResponse wrongCommand = awaitReply();
            assertEquals(1001, wrongCommand.RetCode);
            assertEquals("支付失败", wrongCommand.ErrorMsg);
        } finally {
            // Stopping in finally frees the port even if an assertion fails. After this, nothing
            // listens on the port.
            other.stop(0);
        }

        // With no server the connection fails: RetCode -1 and an ErrorMsg starting "网络连接失败", while
        // PayInfo still carries the merchant string.
        new com.fentenix.pay.channel.uppay.OnOrder().placeOrder(app, new OrderBean(PayChannel.UNION_PAY, "cp=3", 0, -1), callback);
        OrderMsgResponse noServer = awaitReply();
        assertEquals(-1, noServer.RetCode);
        assertTrue(noServer.ErrorMsg, noServer.ErrorMsg.startsWith("网络连接失败"));
        assertEquals("cp=3", noServer.PayInfo);
    }
}
