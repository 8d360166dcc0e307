/*
 * Tests CoolPadPay's static entry points: init, buildAccount, onLogin and startPay. The startPay
 * cases click through the pay hub dialog to orders placed on PayServer. CoolPadPay keeps the app
 * ID and merchant callback in static fields, and PayManager is a singleton. setUp therefore resets
 * mAppID, mPayResultCallback and PayManager's appId, so one test's init cannot leak into the next.
 * Results reaching the merchant are recorded as "state orderId msg", and payThroughHub waits for
 * exactly one new entry per payment.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.fentenix.PayManager;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.stat.core.StatReporter;
import com.fentenix.stub.PayServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoolPadPayTest {

    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Results look like "3 FX5 订单未支付", or "2 cp=1 支付取消(-105)" when a payment is cancelled.
     */
    private final IPayResultCallback merchant = (state, orderId, msg) -> results.add(state + " " + orderId + " " + msg);

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoolPadPay.mAppID = "";
        CoolPadPay.mPayResultCallback = null;
        PayManager.getInstance().appId = "";
        PayServer.start();
        PayServer.setPaid(false);
    }

    @Test
    public void initSetsUpTheSdkOnlyForAnAppIdAndAKnownScreenType() {
        // An empty appId is refused: init shows a toast and leaves PayManager's appId empty.
        CoolPadPay.init(activity, CoolPadPay.PORTRAIT, "");
        assertEquals("please sure appId is not empty or param screenType is 0 or 1", ShadowToast.getTextOfLatestToast());
        assertEquals("", PayManager.getInstance().appId);

        // A good init with LANDSCAPE stores mark_landscape 0 in fentenix_config. It also sets
        // PayManager's appId and application context and fills StatReporter's device and app info.
        CoolPadPay.init(activity, CoolPadPay.LANDSCAPE, "app-1");
        assertEquals(0, activity.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE).getInt("mark_landscape", -1));
        assertEquals("app-1", PayManager.getInstance().appId);
        assertSame(activity.getApplicationContext(), PayManager.getInstance().context);
        assertEquals("app-1", StatReporter.sDeviceInfo.appId);
        assertEquals(activity.getPackageName(), StatReporter.sAppInfo.packageName);
    }

    @Test
    public void buildAccountPacksTheCredentialsOrGivesNull() throws Exception {
        // LoginName holds a JSON string of the three credentials under keys t, k and o, and the
        // token becomes UserID. A null activity or an empty second string gives null.
        JSONObject account = CoolPadPay.buildAccount(activity, "v1", "open1", "token1").toJson();
        JSONObject loginName = new JSONObject(account.getString("LoginName"));
        assertEquals("v1 open1 token1", loginName.get("t") + " " + loginName.get("k") + " " + loginName.get("o"));
        assertEquals("token1", account.get("UserID"));
        assertNull(CoolPadPay.buildAccount(null, "v1", "open1", "token1"));
        assertNull(CoolPadPay.buildAccount(activity, "v1", "", "token1"));
    }

    @Test
    public void onLoginAddsThenUpdatesTheCachedAccount() throws Exception {
        AccountBean account = CoolPadPay.buildAccount(activity, "v1", "open1", "token1");
        // A null account stores nothing.
        CoolPadPay.onLogin(activity, null);
        assertTrue(accounts().getAll().isEmpty());
        CoolPadPay.onLogin(activity, account);
        // Accounts are cached in fentenix_accounts, keyed by the token, as JSON that includes
        // LoginTime.
        String first = accounts().getString("token1", null);
        // The sleep gives the second login a later LoginTime. That login replaces the cached entry
        // rather than adding another one.
        Thread.sleep(5);
        CoolPadPay.onLogin(activity, account);
        assertEquals(1, accounts().getAll().size());
        long firstLogin = new JSONObject(first).getLong("LoginTime");
        assertTrue(new JSONObject(accounts().getString("token1", null)).getLong("LoginTime") > firstLogin);
    }

    private android.content.SharedPreferences accounts() {
        return activity.getSharedPreferences("fentenix_accounts", Context.MODE_PRIVATE);
    }

    @Test
    public void eachPaymentThroughTheHubReachesTheMerchantOnce() throws Exception {
        CoolPadPay.init(activity, CoolPadPay.PORTRAIT, "app-1");
        AccountBean account = CoolPadPay.buildAccount(activity, "v1", "open1", "token1");

        // Hub item 3 leads to an order the server answers as unpaid while setPaid is false: state
        // 3, an FX order ID and the server's ErrMsg. The account goes into the request header's
        // Account.
        payThroughHub(account, 3);
        assertTrue(results.get(0), results.get(0).matches("3 FX\\d+ 订单未支付"));
        assertEquals("token1", PayServer.lastRequest.getJSONObject("header").getJSONObject("Account").get("UserID"));

        PayServer.setPaid(true);
        // Once paid, the same item gives state 0 with "支付成功", even with no account.
        payThroughHub(null, 3);
        assertTrue(results.get(1), results.get(1).matches("0 FX\\d+ 支付成功"));

        // Item 0 ends cancelled with code -105, reported as state 2 with the merchant string in
        // place of an order ID.
        payThroughHub(null, 0);
        assertEquals("2 cp=1 支付取消(-105)", results.get(2));
        // Exactly three results shows that no payment reached the merchant twice.
        assertEquals(3, results.size());
    }

    /**
     * Polls at most 200 times at 50 ms, idling the main looper, until a result arrives. The check
     * after the loop fails on a timeout. Results accumulate across calls, so callers index them in
     * order.
     */
    private void payThroughHub(AccountBean account, int channel) throws InterruptedException {
        int before = results.size();
        CoolPadPay.startPay(activity, "cp=1", account, merchant);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(channel);
        for (int i = 0; i < 200 && results.size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, results.size());
    }

    @Test
    public void startPayReturnsEarlyWhenItCannotPay() {
        // Before init, startPay returns without opening a hub.
        CoolPadPay.startPay(activity, "cp=1", merchant);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CoolPadPay.init(activity, CoolPadPay.PORTRAIT, "app-1");
        // A null callback or an empty merchant string also returns early.
        CoolPadPay.startPay(activity, "cp=1", null);
        CoolPadPay.startPay(activity, "", merchant);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CoolPadPay.startPay(activity, "cp=1", merchant);
        AlertDialog hub = ShadowAlertDialog.getLatestAlertDialog();
        // While the hub is open, a second startPay opens no new dialog, and its callback never
        // fires.
        CoolPadPay.startPay(activity, "cp=2", (state, orderId, msg) -> results.add("second"));
        assertSame(hub, ShadowAlertDialog.getLatestAlertDialog());
        // Cancelling the hub reports state 2 with code -1 to the first merchant only.
        hub.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2 cp=1 支付取消(-1)]", results.toString());
    }
}
