/*
 * Serves as the static entry point of the payment SDK. init validates and stores the app id and
 * orientation and starts statistics, startPay launches one payment at a time, and buildAccount and
 * onLogin prepare and cache user account data. State is shared through public static fields, so
 * init must succeed and leave mAppID non-empty before startPay does anything. mPayResultCallback
 * works as an in-progress flag: it is set when a payment starts and cleared when the wrapped
 * result callback fires or when starting throws IllegalArgumentException.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.PayManager;
import com.fentenix.stat.core.StatReporter;
import com.fentenix.stat.model.StatAppInfo;
import com.fentenix.stat.model.StatDeviceInfo;
import com.fentenix.stat.model.StatExtraInfo;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.utils.DeviceUtils;
import com.fentenix.utils.Logger;
import com.fentenix.utils.SessionTimer;
import com.fentenix.utils.StringUtils;
import com.fentenix.utils.flow.PayFlowHelper;

import org.json.JSONObject;

/**
 * 支付入口类.
 */
public class CoolPadPay {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 2;
    public static final int PAY_ERROR = 3;
    /**
     * PAY_FAIL_DEFAULT is the code startPay reports when starting a payment throws
     * IllegalArgumentException.
     */
    public static final int PAY_FAIL_DEFAULT = 999;

    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;

    /**
     * Orientation stays PORTRAIT until init accepts a screen type.
     */
    public static int mScreenType = PORTRAIT;
    public static String mAppID = "";
    public static String mCpOrderID = "";
    public static IPayResultCallback mPayResultCallback;
    /**
     * The activity and SDKMain of the payment in progress are written by startPay.
     */
    public static Activity mActivity;
    public static SDKMain mSDKMain;
    /**
     * 返回给CP的支付异常码
     */
    public static final int[] ERROR_TO_CP = {1010, 2020, 4210, 4230, 4230, 4240, 4240, 4240, 4240, 4100, 4112, 511,
            4101, 4111, 4102};
    /**
     * Each named constant holds the same value as the matching position in ERROR_TO_CP; for
     * example PAY_ERROR_500 is 4210, the third entry.
     */
    public static final int PAY_ERROR_110 = 1010;
    public static final int PAY_ERROR_206 = 2020;
    public static final int PAY_ERROR_500 = 4210;
    public static final int PAY_ERROR_501 = 4230;
    public static final int PAY_ERROR_502 = 4230;
    public static final int PAY_ERROR_503 = 4240;
    public static final int PAY_ERROR_504 = 4240;
    public static final int PAY_ERROR_505 = 4240;
    public static final int PAY_ERROR_506 = 4240;
    public static final int PAY_ERROR_507 = 4100;
    public static final int PAY_ERROR_508 = 4112;
    public static final int PAY_ERROR_511 = 511;
    public static final int PAY_ERROR_515 = 4101;
    public static final int PAY_ERROR_516 = 4111;
    public static final int PAY_ERROR_518 = 4102;

    /**
     * 初始化开放日志记录.
     *
     * @param context:上下文对象
     * @param appID:AppID
     */
    public static void initStat(Activity context, String appID, int screenType) {

        // The device record pairs the SDK header version and device id with the app id, and its
        // first field is left empty.
        StatDeviceInfo statDeviceInfo = new StatDeviceInfo("",
                ABSHeader.Version, DeviceUtils.getDeviceId(context), appID, "phone");
        PackageManager pm = context.getPackageManager();
        StatAppInfo statAppInfo = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String firstInstallTime = "";

            // firstInstallTime is read only above API level 8; on older devices it stays an empty
            // string.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                firstInstallTime = packageInfo.firstInstallTime + "";
            }
            statAppInfo = new StatAppInfo(info.name, info.packageName,
                    packageInfo.versionCode + "", firstInstallTime, "");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, statistics are still initialised, with a null app
            // record.
            statAppInfo = null;
            e.printStackTrace();
            Logger.error("statistics package name not found");
        }

        StatExtraInfo extraInfo = new StatExtraInfo("N/A", "N/A", "N/A", "N/A",
                "N/A", "N/A");
        StatReporter.init(context, statDeviceInfo, statAppInfo, extraInfo);
        // The session timer starts here, before startPay later calls onPayStart.
        SessionTimer.onInit();
    }

    /**
     * 初始化支付SDK<br>
     * <p/>
     * 方向 {@link CoolPadPay#PORTRAIT}<br>
     *
     * @param context:上下文对象
     * @param appID:AppID
     */
    public static void init(Activity context, int screenType, String appID) {
        try {
            // The screen type is written to preferences before it is validated below; if writing
            // fails, the error is logged and init carries on.
            SharedPreferences prefs = context.getSharedPreferences("fentenix_config", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mark_landscape", screenType);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("screenType saved to sharedPrefences failed");
        }
        Logger.info("开始调用应用init接口!!");
        // Setup runs only for a non-empty app id and a screen type no greater than PORTRAIT.
        // Otherwise a toast is shown and mAppID keeps its previous value, so startPay returns
        // early while that value is empty.
        if (!TextUtils.isEmpty(appID)
                && screenType <= PORTRAIT) {
            mAppID = appID;
            mScreenType = screenType;
            PayManager.getInstance().init(context
                    .getApplicationContext());
            PayManager.getInstance().appId = mAppID;
            CoolPadPay.initStat(context, appID, mScreenType);
        } else {
            Toast.makeText(
                    context,
                    "please sure appId is not empty or param screenType is 0 or 1",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 开始调用支付.<br>
     * 通过paramUrl 以及 callbacker 调起支付插件提交支付订单.<br>
     * 当 callbacker为空 无法返回支付结果<br>
     *
     * @param context
     * @param paramUrl:支付参数字符串
     * @param callbacker: 接收支付结果回调接口
     */

    public static void startPay(Activity context, String paramUrl,
                                IPayResultCallback callbacker) {
        // Delegates with a null account.
        startPay(context, paramUrl, null, callbacker);
    }

    /**
     * 开始调用支付.
     *
     * @param context
     * @param paramUrl:支付参数字符串
     * @param user:用户账户信息
     * @param callbacker:接收支付返回结果的接口
     */
    public static void startPay(Activity context, final String paramUrl,
                                AccountBean user,
                                final IPayResultCallback callbacker) {
        // Each guard logs and returns without calling callbacker, so the caller gets no result for
        // a rejected call.
        if (callbacker == null) {
            Logger.info("startPay 回调地址不能为空");
            return;
        }
        if (StringUtils.isEmpty(paramUrl)) {
            Logger.info("startPay paramUrl 参数不能为空");
            return;
        }
        Logger.debug("CpOrder :" + paramUrl);

        // A non-null mPayResultCallback means a payment is still in progress, so a second call is
        // ignored.
        if (mPayResultCallback != null) {
            Logger.info("请勿重复提交");
            return;
        }

        if (TextUtils.isEmpty(mAppID)) {
            Logger.error("appid is null ");
            return;
        }

        try {
            Logger.info("开始提交");
            mPayResultCallback = callbacker;
            mCpOrderID = paramUrl;
            mActivity = context;

            // The SDKMain instance is fetched for this activity and orientation and given the pay
            // string before init and onPreCallPayHub run.
            mSDKMain = SDKMain.getInstance(context, mScreenType);
            mSDKMain.setStrPayInfo(paramUrl);

            mSDKMain.init(mAppID, paramUrl);

            SessionTimer.onPayStart();

            // The registered callback passes the result to the caller and then clears
            // mPayResultCallback, which lets the next startPay call go through.
            CallbackUtil.setCallback(new IPayResultCallback() {
                @Override
                public void onPayResult(int payState, String orderid,
                                        String extraMsg) {
                    callbacker.onPayResult(payState, orderid, extraMsg);
                    mPayResultCallback = null;
                    Logger.info("支付完成 RetCode" + payState
                            + "ResultInfo" + extraMsg);
                }
            });

            PayFlowHelper.start();
            mSDKMain.onPreCallPayHub(user);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.info("开始支付异常：参数异常");

            // A failed start is reported through the caller's callback with code 999 and an empty
            // order id, and the in-progress flag is reset.
            callbacker.onPayResult(PAY_FAIL_DEFAULT, "",
                    "系统异常");
            mPayResultCallback = null;
        }

    }

    /**
     * 构建用户账户信息;
     *
     * @return AccountBean
     */
    public static AccountBean buildAccount(Activity context, String voucher, String openId, String payToken) {

        // Returns null if context is null or any of the three strings is empty.
        if (context == null || TextUtils.isEmpty(voucher) || TextUtils.isEmpty(payToken) || TextUtils.isEmpty(openId)) return null;

        JSONObject o = new JSONObject();
        AccountBean info = new AccountBean(context);
        try {
            // The three values are packed into a JSON string that is stored as the login name, and
            // payToken also becomes the user id.
            o.put("t", voucher);
            o.put("k", openId);
            o.put("o", payToken);
            info.setLoginName(o.toString());
            info.setVoucher(voucher);
            info.setUserID(payToken);
            info.setLoginType(ABSHeader.PlatID);
        } catch (Exception e) {
            // A JSON error is only printed, and the partly filled account is still returned.
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 没有返回值 该调用方法用户登录写入缓存中
     */
    public static void onLogin(Activity context, AccountBean info) {
        if (info != null) {
            // The login time is stored as epoch milliseconds in string form; a null info is still
            // passed to the cache helper.
            info.setLoginTime(System.currentTimeMillis() + "");
        }
        AccountCacheHelper.getInstance().addOrUpdateAccount(context, info);
    }

}
