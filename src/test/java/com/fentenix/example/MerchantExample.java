/*
 * Plays out a merchant app's whole payment under Robolectric. The activity initialises the SDK and
 * logs an account in. The run then starts the local pay server, starts a payment, picks a channel
 * on the hub and waits for the result. If the chosen channel leaves a dialog open, the run closes
 * it as a user would, then prints what the merchant's callback received.
 */
package com.fentenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.CoolPadPay;
import com.fentenix.stub.PayServer;
import com.tenpay.android.service.TenpayServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * A merchant's app paying through the SDK, with Robolectric as its host and the pay-server stand-in
 * as its server. Not a test: run it with mvn -B -q test -Dtest=MerchantExample -Dchannel=N, where N
 * is the pay hub's item the user picks (0 TenPay client, 1 TenPay WAP, 2 one-click pay, 3 UnionPay).
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

    public static class MerchantActivity extends Activity {
        AccountBean account;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CoolPadPay.init(this, CoolPadPay.PORTRAIT, "demo-app");
            // The account built here is kept so that startPay can name it as the payer.
            account = CoolPadPay.buildAccount(this, "demo-voucher", "demo-open-id", "demo-pay-token");
            CoolPadPay.onLogin(this, account);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        PayServer.start();
        MerchantActivity activity = Robolectric.buildActivity(MerchantActivity.class).setup().get();
        PackageInfo tenpayClient = new PackageInfo();
        tenpayClient.packageName = TenpayServiceHelper.TENPAY_PACKAGE;
        // Registers a package under TenpayServiceHelper.TENPAY_PACKAGE with Robolectric's package
        // manager, so a lookup for that client finds it installed.
        shadowOf(activity.getPackageManager()).installPackage(tenpayClient);

        // A one-element array lets the anonymous callback store its result for the loop below to
        // poll.
        final String[] result = new String[1];
        CoolPadPay.startPay(activity, "cp_order=demo-42&price=100", activity.account, new IPayResultCallback() {
            @Override
            public void onPayResult(int payState, String orderid, String extraMsg) {
                result[0] = "payState=" + payState + " orderId=" + orderid + " msg=" + extraMsg;
            }
        });
        // Defaults to 0 when -Dchannel is absent. A value outside 0 to 3 throws at
        // values()[channel].
        int channel = Integer.getInteger("channel", 0);
        System.out.println("user picks " + PayChannel.values()[channel].label);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(channel);
        // Runs up to 100 rounds of 50 ms, about 5 s in total. Sleeping lets the background request
        // finish, and idle then runs the main-thread work it posted.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog open = ShadowDialog.getLatestDialog();
        if (result[0] == null && open.isShowing()) {
            System.out.println("user closes " + open.getClass().getSimpleName());
            // cancel fires the dialog's cancel listener, which reports a cancel to the merchant.
            open.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("merchant got: " + result[0]);
        PayServer.stop();
    }
}
