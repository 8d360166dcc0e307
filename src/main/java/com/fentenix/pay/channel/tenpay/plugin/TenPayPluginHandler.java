/*
 * Hands a prepared order to the Tenpay mobile payment client and maps the client's JSON reply onto
 * PayCallback results. handler() stores the activity, order info and callback in fields. It then
 * either starts the client install and reports cancel -105, or parses the pay parameter string
 * into a map and starts the payment. The client answers through messageHandler with message code
 * 100, which reads the stored payInfo and callback, so handler() must run before any reply
 * arrives.
 */
package com.fentenix.pay.channel.tenpay.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenPayPluginHandler {

    // TAG
    private static final String TAG = TenPayPluginHandler.class.getSimpleName();

    /**
     * Created anew on each handler() call from the passed activity.
     */
    TenpayServiceHelper tenpayHelper;

    private Activity activity;

    private PayCallback callback;
    private PayInfoBean payInfo;

    public static final String KEY_TENPAY_CALLER = "caller";

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object; only message code 100, the code passed to pay(), is handled.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: // 接收从财付通手机支付客户端返回数据
                    String ret = (String) msg.obj;
                    String statusCode = "";
                    String errMsg = "";
                    String result = "";
                    try {
                        // getString throws when a key is missing, so a reply lacking any of the
                        // three keys goes to the catch. errMsg there holds info only if statusCode
                        // and info were read before result failed.
                        JSONObject jsonRet = new JSONObject(ret);
                        statusCode = jsonRet.getString("statusCode");
                        errMsg = jsonRet.getString("info");
                        result = jsonRet.getString("result");

                    } catch (JSONException e) {
                        Logger.debug(e.getMessage());
                        if (callback != null) {
                            // For example, a reply with info "操作已取消" but no result key reports
                            // cancel -101, while text that is not JSON at all reports fail -112.
                            if ("操作已取消".equals(errMsg)) {
                                callback.onPayCancel(-101);
                            } else {
                                callback.onPayFail(payInfo.getOrderID(), -112, null, payInfo.getView_Schema());
                            }
                        }
                        return;
                    }

                    Logger.info("ret = statusCode = " + statusCode + ", info = " + errMsg + ", result = " + result);
                    // Branches in order: "0" is success, "66200003" is a user cancel, any other
                    // non-empty code is shown to the user, and an empty code is a failure.
                    if ("0".equals(statusCode)) {// 返回0 支付成功，去查询支付结果
                        // 支付成功
                        Logger.info("TenPay pay finish and start query PayResult");
                        if (callback != null) {
                            callback.onPaySuccess(payInfo.getOrderID(), payInfo.getView_Schema());
                        }
                    }else if("66200003".equals(statusCode)){// 如果是66200003用户主动取消
                        // 回调通知用户  用户取消支付
                        if (callback != null) {
                            if ("操作已取消".equals(errMsg)) {
                                callback.onPayCancel(-101);// 用户主动取消
                            } else {
                                callback.onPayFail(payInfo.getOrderID(), -101, "取消支付", payInfo.getView_Schema());
                            }
                        }
                    }else if(!"66200003".equals(statusCode) && !TextUtils.isEmpty(statusCode)){
                        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                        builder.setTitle(ResourceHelper.getString(activity, "aipay_tip")).setMessage(errMsg)
                                .setCancelable(false)
                                .setNeutralButton("确  定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                        if (callback != null) {
                            callback.onPayCancel(-101);
                        }
                    }else {
                        // 回调支付失败
                        if (callback != null) {
                            // Reached only when statusCode is an empty string, since parsing must
                            // have succeeded; the client's result text is passed as the failure
                            // detail.
                            callback.onPayFail(payInfo.getOrderID(), -100, result, payInfo.getView_Schema());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Must be called first, because it sets the fields messageHandler reads when the client
     * replies.
     */
    public void handler(PayInfoBean payInfo, PayCallback callback, Activity activity) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.callback = callback;
        this.tenpayHelper = new TenpayServiceHelper(activity);
        Logger.debug("Entry TenPay pay...");
        if (this.tenpayHelper.isTenpayServiceInstalled()) {// 是否安装财付通手机支付客户端
            Logger.debug("Entry tenpay...");
            String payParam = this.payInfo.getPayParam();
            callTenpayPlugin(payParam);
        } else {
            // 财付通客户端安装
            tenpayHelper.installTenpayService();
            // No payment is attempted after the install is started; the caller receives cancel
            // code -105 instead.
            callback.onPayCancel(-105);
        }
    }

    private void callTenpayPlugin(String payParam) {
        Logger.debug("call TenPay Plugin");
        HashMap<String, String> map = new HashMap<String, String>();
        // Splits "k1=v1&k2=v2" into {k1=v1, k2=v2}. Only the first '=' splits a segment, so
        // "b=x=y" maps b to "x=y" and a repeated key keeps its last value. A segment without '='
        // makes indexOf return -1, and substring(0, -1) then throws.
        String[] strings = payParam.split("&");
        if (strings != null && strings.length != 0) {
            for (String str : strings) {
                // 首先找到等号的位置
                int index = str.indexOf("=");
                // 之后利用subString()进行截取
                map.put(str.substring(0, index), str.substring(index + 1));
            }
        }
        // Put after parsing, so the calling package name replaces any caller value that came in
        // payParam.
        map.put(KEY_TENPAY_CALLER, activity.getPackageName());

        Logger.info("before onPaySuccess,IgnoreLast=" + payInfo.getIgnoreLast());
        // IgnoreLast is reset to 0 on both the callback and payInfo before the client is launched;
        // the logs record the value before and after.
        callback.update(0);
        payInfo.setIgnoreLast(0);
        Logger.info("after onPaySuccess,IgnoreLast=" + payInfo.getIgnoreLast());

        // 100 must match the case in messageHandler; the client's reply arrives there
        // asynchronously.
        tenpayHelper.pay(map, messageHandler, 100);
    }
}
