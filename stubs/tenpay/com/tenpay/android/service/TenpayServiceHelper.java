/*
 * STAND-IN for the TenPay client's own library (the TenPay app's pay service), which no registry
 * serves. The TenPay client is a billing app: this stand-in never charges anyone. pay() answers as
 * a user who cancels (statusCode 66200003, "操作已取消") unless a test's own call to setAnswer()
 * says otherwise.
 */
package com.tenpay.android.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class TenpayServiceHelper {

    /** The TenPay client's package. */
    public static final String TENPAY_PACKAGE = "com.tenpay.android.service";

    private static String sAnswer = "{\"statusCode\":\"66200003\",\"info\":\"操作已取消\",\"result\":\"\"}";

    /** The params of the last pay(). */
    public static Map<String, String> lastPayParams;

    private final Activity activity;

    public TenpayServiceHelper(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: what the client answers the next payments. */
    public static void setAnswer(String answer) {
        sAnswer = answer;
    }

    public boolean isTenpayServiceInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(TENPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the client's page in the app store. */
    public void installTenpayService() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TENPAY_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("TenpayServiceHelper", "no app store: " + e);
        }
    }

    /** Answers on the handler with message what, a JSON of statusCode, info and result. */
    public void pay(Map<String, String> params, Handler handler, int what) {
        lastPayParams = params;
        Message.obtain(handler, what, sAnswer).sendToTarget();
    }
}
