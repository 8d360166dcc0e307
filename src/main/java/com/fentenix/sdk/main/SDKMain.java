/*
 * Drives one payment from the channel list to the merchant's result. onPreCallPayHub records the
 * payer and shows the channels. A pick calls order, which builds an OrderBean and hands it to that
 * channel's OnOrder. The OnOrder's result reaches pay, which either reports it or passes the
 * placed order to a TenPay handler. Every outcome goes through the single PayCallback, whose
 * methods forward to CallbackUtil, so only the first result after the callback is set reaches the
 * merchant.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.DialogInterface;

import com.fentenix.PayManager;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.pay.channel.tenpay.plugin.TenPayPluginHandler;
import com.fentenix.pay.channel.tenpay.wap.TenPayWapHandler;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;

/**
 * Runs a payment: the pay hub, the order and the chosen channel.
 */
public class SDKMain {

    private static SDKMain sInstance;

    /** Lives as long as the SDK, so that update() reaches the next order. */
    private final PayCallback mPayCallback = new PayCallback();
    private String mAppId;
    private String mStrPayInfo;

    /** The payment runs in CoolPadPay.mActivity, which startPay sets to this activity. */
    public static SDKMain getInstance(Activity activity, int screenType) {
        // Created on the first call. Later calls return the same instance, which keeps its mAppId,
        // mStrPayInfo and mPayCallback.
        if (sInstance == null) {
            sInstance = new SDKMain();
        }
        return sInstance;
    }

    public void setStrPayInfo(String strPayInfo) {
        mStrPayInfo = strPayInfo;
    }

    public void init(String appId, String payInfo) {
        mAppId = appId;
        mStrPayInfo = payInfo;
    }

    /**
     * Shows the pay hub; the chosen channel is ordered for the user, who may be null.
     */
    public void onPreCallPayHub(AccountBean user) {
        // OrderReq reads this field when the request is sent, so a null user sends no Account in
        // the header.
        PayManager.getInstance().account = user;
        final PayChannel[] channels = PayChannel.values();
        String[] labels = new String[channels.length];
        // Labels follow the enum's declaration order, so the clicked index picks the same entry
        // from channels.
        for (int i = 0; i < channels.length; i++) {
            labels[i] = channels[i].label;
        }
        new CommonDialog.Builder(CoolPadPay.mActivity).setTitle("选择支付方式")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        order(channels[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing the list without a pick reports cancel code -1 with the order ID
                        // held in mCpOrderID.
                        mPayCallback.onPayCancel(-1);
                    }
                }).show();
    }

    private void order(PayChannel channel) {
        Logger.info("app " + mAppId + " orders through " + channel);
        // IgnoreLast comes from the shared PayCallback, as last set through update. Only one-click
        // pay asks for payByBind 1; for example, a UnionPay order gets -1.
        OrderBean orderBean = new OrderBean(channel, mStrPayInfo, mPayCallback.getIgnoreLast(),
                channel == PayChannel.ONE_CLICK_PAY ? 1 : -1);
        AbstractAsyncTask.Callback onOrdered = new AbstractAsyncTask.Callback() {
            @Override
            public void onCallback(Object result) {
                pay((OrderMsgResponse) result);
            }
        };
        if (channel == PayChannel.ONE_CLICK_PAY) {
            new com.fentenix.pay.channel.oneclickpay.OnOrder().startOrder(CoolPadPay.mActivity, orderBean, onOrdered);
        } else if (channel == PayChannel.UNION_PAY) {
            new com.fentenix.pay.channel.uppay.OnOrder().placeOrder(CoolPadPay.mActivity, orderBean, onOrdered);
        } else {
            new com.fentenix.pay.channel.tenpay.OnOrder().startOrder(CoolPadPay.mActivity, orderBean, onOrdered);
        }
    }

    /**
     * Pays a placed order in its channel. One-click pay and UnionPay have no client here: their
     * order's reply is their result.
     */
    private void pay(OrderMsgResponse rsp) {
        // Any nonzero RetCode reports an error carrying the reply's ErrorMsg. When ErrorMsg is
        // null, a generic message that includes the code is used instead.
        if (rsp.RetCode != 0) {
            mPayCallback.onPayFail(rsp.OrderID, rsp.RetCode, rsp.ErrorMsg, rsp.view_Schema);
            return;
        }
        PayInfoBean payInfo = new PayInfoBean(rsp.OrderID, rsp.PayParam, rsp.view_Schema,
                mPayCallback.getIgnoreLast());
        // PayChannel_child picks the handler by channel number: 1 goes to the TenPay client and 2
        // to the WAP page.
        if (rsp.PayChannel_child == PayChannel.TENPAY_CLIENT.PayType) {
            new TenPayPluginHandler().handler(payInfo, mPayCallback, CoolPadPay.mActivity);
        } else if (rsp.PayChannel_child == PayChannel.TENPAY_WAP.PayType) {
            new TenPayWapHandler().handler(payInfo, mPayCallback, CoolPadPay.mActivity);
        } else {
            // Any other value, including the default -1, is reported as paid straight from the
            // order reply.
            mPayCallback.onPaySuccess(rsp.OrderID, rsp.view_Schema);
        }
    }
}
