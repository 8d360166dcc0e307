/*
 * Sends an order request built from an OrderBean and turns the server's JSON reply into an
 * OrderMsgResponse for the caller's callback. The success and error paths decode the reply the
 * same way. Order id, child channel and pay param are copied only when order info is present, and
 * the view schema only when it is non-null. The return code and message always come from the
 * response header. A reply that cannot be decoded becomes return code 1001 with a localized
 * failure message.
 */
package com.fentenix.pay.channel.uppay;

import android.content.Context;

import com.fentenix.request.OrderRequestCallback;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

public class OnOrder {
	private static final String TAG = OnOrder.class.getSimpleName();

	/**
	 * Both arguments are checked first, and an IllegalArgumentException is thrown before any
	 * request is sent; the result arrives later through callback.onCallback.
	 */
	public final void placeOrder(final Context mContext,final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		if (orderBean == null) {
			throw new IllegalArgumentException("order params is invalid");
		}
		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}
		// The request carries the channel's PayType plus the bean's pay info, fee id, final price,
		// ignore-last flag, password and transaction id, in the order the OrderReq constructor
		// takes them.
		OrderReq req = new OrderReq(orderBean.getPayChannel().PayType,
				orderBean.getPayInfo(), orderBean.getFeeID(),
				orderBean.getFinalPayPrice(), orderBean.getIgnoreLast(),
				orderBean.getPayPwd(), orderBean.getTransID());
		Logger.info(req.toString());
		HttpReqTask.getInstance().order(req, new OrderRequestCallback() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExeute(JSONObject json) {
				// A null result from decodeJson is treated as a reply that is not an order
				// response.
				OrderRsp rsp = (OrderRsp)Response.decodeJson(OrderRsp.class,json);
				if (rsp != null) {
					OrderMsgResponse cpResponse = new OrderMsgResponse();
					if (rsp.getOrderInfo() != null) {
						cpResponse.OrderID = rsp.getOrderInfo().OrderID;
						cpResponse.PayChannel_child = rsp.getOrderInfo().payChannel;
						cpResponse.PayParam = rsp.getOrderInfo().PayParam;
					}
					if(rsp.getView() !=null){
						cpResponse.view_Schema = rsp.getView();
					}

					cpResponse.RetCode = rsp.getmHeader().RetCode;
					cpResponse.ErrorMsg = rsp.getmHeader().ErrMsg;
					// PayInfo comes from the submitted bean, not from the reply, so the caller
					// gets back the pay info it sent.
					cpResponse.PayInfo = orderBean.getPayInfo();

					if (callback != null)
						callback.onCallback(cpResponse);

				} else {
					Logger.error("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse cpResponse = new OrderMsgResponse();
					Logger.error("消息格式错误.json=["+ json.toString() +"]非下单协议");
					cpResponse.RetCode = 1001;
					cpResponse.ErrorMsg = ResourceHelper.getString(mContext, "ipay_common_pay_fail");
					if (callback != null)
						callback.onCallback(cpResponse);
				}
			}

			@Override
			public void dismissPD() {

			}

			@Override
			public void onError(JSONObject json) {
				Logger.error("订单请求响应onError回调!!!");
				OrderRsp rsp = (OrderRsp)Response.decodeJson(OrderRsp.class,json);
				if (rsp == null) {
					onPostExeute(json); // an undecodable reply is reported as 1001
					return;
				}
				OrderMsgResponse cpResponse = new OrderMsgResponse();
				if (rsp.getOrderInfo() != null) {
					cpResponse.OrderID = rsp.getOrderInfo().OrderID;
					cpResponse.PayChannel_child = rsp.getOrderInfo().payChannel;
					cpResponse.PayParam = rsp.getOrderInfo().PayParam;
				}
				if(rsp.getView() !=null){
					cpResponse.view_Schema = rsp.getView();
				}

				cpResponse.RetCode = rsp.getmHeader().RetCode;
				cpResponse.ErrorMsg = rsp.getmHeader().ErrMsg;
				cpResponse.PayInfo = orderBean.getPayInfo();
				Logger.error(cpResponse.ErrorMsg);
				if (callback != null)
					callback.onCallback(cpResponse);
			}
		});
	}
}
