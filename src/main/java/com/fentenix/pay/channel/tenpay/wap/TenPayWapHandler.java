/*
 * Starts a web-based payment by reading parameters from the order's pay-parameter string and
 * opening a payment web-view dialog, or shows a non-cancelable error dialog when the bargainor id
 * is missing. handler stores the activity, pay info and callback in fields so that
 * webViewCallback, which the dialog calls later, reports results against the same order id and
 * view schema. handler must therefore run before any dialog callback fires.
 */
package com.fentenix.pay.channel.tenpay.wap;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.pay.channel.tenpay.TenPayWebViewDialog;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;

import java.util.HashMap;

public class TenPayWapHandler {
    private Activity activity;
    private PayInfoBean payInfo;
    private PayCallback payCallback;
    private static final String TAG = TenPayWapHandler.class.getSimpleName();
    public static final String KEY_TENPAY_BARGAINOR_ID = "bargainor_id";
    public static final String KEY_TENPAY_TOKEN_ID = "token_id";
    public static final String KEY_TENPAY_CALLER = "caller";
    TenPayWebViewDialog webViewDialog;

    public void handler(PayInfoBean payInfo, PayCallback callback, Activity activity) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.payCallback = callback;
        Logger.info("Entry tenwappay...");
        // Prefixing "?" turns a bare "k=v&k=v" string into a query-only URI so getQueryParameter
        // can read it; for example "token_id=abc&bargainor_id=9" becomes
        // "?token_id=abc&bargainor_id=9" and yields "9" for bargainor_id.
        Uri payParam = Uri.parse("?" + payInfo.getPayParam());
        Logger.info("call TenPay Plugin");
        HashMap<String, String> mReserved = new HashMap<String, String>();
        String tenPayBargainorId = payParam.getQueryParameter(KEY_TENPAY_BARGAINOR_ID);
        Logger.error("tenPayBargainorId: " + tenPayBargainorId);
        // Without a bargainor id the payment cannot go ahead: only the dialog is shown, and the
        // pay callback is not called on this path.
        if (TextUtils.isEmpty(tenPayBargainorId)) {
            new CommonDialog.Builder(this.activity)
                    .setTitle(ResourceHelper.getString(activity, "ipay_common_dialog_title"))
                    .setMessage(ResourceHelper.getString(this.activity, "pay_tenpay_err_data")).setCancelable(false)
                    .setNeutralButton("确  定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            mReserved.put(KEY_TENPAY_BARGAINOR_ID, tenPayBargainorId);
            // The caller entry gives the dialog this app's package name alongside the bargainor
            // id.
            mReserved.put(KEY_TENPAY_CALLER, this.activity.getPackageName());
            webViewDialog = new TenPayWebViewDialog(this.activity,
                    payParam.getQueryParameter(KEY_TENPAY_TOKEN_ID), mReserved, webViewCallback);
            webViewDialog.show();
        }
    }

    /**
     * Maps dialog outcomes to pay callback results, each guarded by a null check on payCallback:
     * success passes the order id and view schema, and an error passes its code as the message
     * with result -100.
     */
    TenPayWebViewDialog.ITenPayWebViewCallback webViewCallback = new TenPayWebViewDialog.ITenPayWebViewCallback() {
        @Override
        public void PaySuccess() {
            if (payCallback != null) {
                payCallback.onPaySuccess(payInfo.getOrderID(), payInfo.getView_Schema());
            }
        }

        @Override
        public void PayError(String errCode) {
            if (payCallback != null) {
                payCallback.onPayFail(payInfo.getOrderID(), -100,
                        errCode, payInfo.getView_Schema());
            }
        }

        @Override
        public void PayCancel(boolean showCancelDialog) {
            // A cancel that asks for the cancel dialog is reported as -103 with no message; any
            // other cancel is reported as -100 with a fixed failure message.
            if (showCancelDialog) {
                if (payCallback != null) {
                    payCallback.onPayFail(payInfo.getOrderID(),
                            -103,
                            null, payInfo.getView_Schema());
                }
            } else {
                // 发生了错误
                if (payCallback != null) {
                    payCallback.onPayFail(payInfo.getOrderID(),
                            -100,
                            "支付失败", payInfo.getView_Schema());
                }
            }
        }
    };

}
