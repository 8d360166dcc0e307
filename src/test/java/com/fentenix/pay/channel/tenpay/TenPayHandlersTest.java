/*
 * Tests the two TenPay pay handlers. The plugin handler pays through TenpayServiceHelper, the
 * client's pay service. The WAP handler opens a TenPayWebViewDialog that loads the WAP page. Each
 * PayCallback event is recorded as a line of text in events, so each case compares the full
 * callback sequence of one payment. The helper's pay() posts its static answer to the handler as a
 * Message, which is why the main looper is idled before events are read. The WAP cases call the
 * dialog's WebViewClient directly with finished URLs instead of loading pages.
 */
package com.fentenix.pay.channel.tenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.pay.channel.tenpay.plugin.TenPayPluginHandler;
import com.fentenix.pay.channel.tenpay.wap.TenPayWapHandler;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TenPayHandlersTest {

    private static final String PAY_PARAM = "token_id=t1&bargainor_id=b1";
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback becomes one line, such as "fail -100 支付失败" or "update 0". A null message
     * prints as "null".
     */
    private final PayCallback recorder = new PayCallback() {
        @Override
        public void onPaySuccess(String orderId, String view) {
            events.add("success " + orderId);
        }

        @Override
        public void onPayFail(String orderId, int errorCode, String msg, String view) {
            events.add("fail " + errorCode + " " + msg);
        }

        @Override
        public void onPayCancel(int cancelCode) {
            events.add("cancel " + cancelCode);
        }

        @Override
        public void update(int ignoreLast) {
            events.add("update " + ignoreLast);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The answer is a static field in the helper, so it stays in force for later payments until
     * set again. Clearing events means the result holds only this payment. Idling the main looper
     * delivers the Message posted by pay(). The result joins events with ", ", as in "update 0,
     * success O1".
     */
    private String payInClient(String answer) {
        TenpayServiceHelper.setAnswer(answer);
        events.clear();
        new TenPayPluginHandler().handler(new PayInfoBean("O1", PAY_PARAM, null, 1), recorder, activity);
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(", ", events);
    }

    @Test
    public void theClientsAnswerEndsThePayment() {
        // No client is installed yet, so the payment is cancelled with -105 and an app store page
        // whose data ends with the client's package is started.
        assertEquals("cancel -105", payInClient(null));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(TenpayServiceHelper.TENPAY_PACKAGE));

        // Registering a package under TENPAY_PACKAGE makes isTenpayServiceInstalled true, so the
        // later payments reach pay(). Each of those reports update 0 before the outcome.
        PackageInfo client = new PackageInfo();
        client.packageName = TenpayServiceHelper.TENPAY_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(client);
        assertEquals("update 0, cancel -101", payInClient("{\"statusCode\":\"66200003\",\"info\":\"操作已取消\",\"result\":\"\"}"));
        // pay() keeps the params map it was given. The handler split PAY_PARAM into token_id and
        // bargainor_id and added caller as the app's package name.
        assertEquals("t1 b1 " + activity.getPackageName(), TenpayServiceHelper.lastPayParams.get("token_id") + " "
                + TenpayServiceHelper.lastPayParams.get("bargainor_id") + " " + TenpayServiceHelper.lastPayParams.get("caller"));
        assertEquals("update 0, success O1", payInClient("{\"statusCode\":\"0\",\"info\":\"\",\"result\":\"ok\"}"));
        // A non-JSON answer ends as fail -112 with a null message.
        assertEquals("update 0, fail -112 null", payInClient("not json"));

        // A different non-zero statusCode also ends as cancel -101. The answer's info is shown in
        // an alert titled "温馨提示".
        assertEquals("update 0, cancel -101", payInClient("{\"statusCode\":\"66200009\",\"info\":\"余额不足\",\"result\":\"\"}"));
        assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Opens the WAP page for the pay param; the page's client, or null when no page was opened. */
    private WebViewClient openWapPage(String payParam) {
        events.clear();
        new TenPayWapHandler().handler(new PayInfoBean("O2", payParam, null, 0), recorder, activity);
        // Any other latest dialog means the handler opened no page for this pay param.
        if (!(ShadowDialog.getLatestDialog() instanceof TenPayWebViewDialog)) {
            return null;
        }
        // The WebView is the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The page is the /wap path on port 18631. The pay param's token_id and bargainor_id
        // become query parameters, and caller is set to the package name.
        assertEquals("http://127.0.0.1:18631/wap t1 b1 " + activity.getPackageName(), url.getScheme() + "://" + url.getAuthority()
                + url.getPath() + " " + url.getQueryParameter("token_id") + " " + url.getQueryParameter("bargainor_id") + " " + url.getQueryParameter("caller"));
        return shadowOf(page).getWebViewClient();
    }

    @Test
    public void theWapPageEndsThePayment() {
        // The pay_result of the finished URL decides the outcome. A value of 0 reports success
        // with order O2. Any other value reports fail -100 with that value as the message.
        openWapPage(PAY_PARAM).onPageFinished(null, "http://127.0.0.1:18631/wap?pay_result=0");
        assertEquals("[success O2]", events.toString());
        openWapPage(PAY_PARAM).onPageFinished(null, "http://127.0.0.1:18631/wap?pay_result=66200003");
        assertEquals("[fail -100 66200003]", events.toString());
        openWapPage(PAY_PARAM);
        // Cancelling the dialog reports fail -103 with a null message once the looper runs.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail -103 null]", events.toString());
        // A load error reports fail -100 with "支付失败".
        openWapPage(PAY_PARAM).onReceivedError(null, -2, "offline", "http://127.0.0.1:18631/wap");
        assertEquals("[fail -100 支付失败]", events.toString());

        // A pay param without bargainor_id opens no page, shows the alert "财付通支付数据有误" and calls no
        // callback.
        assertEquals(null, openWapPage("token_id=t1"));
        assertEquals("财付通支付数据有误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("[]", events.toString());
    }
}
