/*
 * Sends a Tenpay order request built from an OrderBean through the shared HttpReqTask instance and
 * converts the JSON reply into an OrderMsgResponse for the caller's callback. The pay-by-bind flag
 * is never set on this request. The success and error callbacks share one mapping: order info
 * fields when present, the view schema, the header's code and message, and the bean's PayInfo. An
 * undecodable reply becomes RetCode 1001 with the localized pay-fail text.
 */
package com.fentenix.pay.channel.tenpay;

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
     * Rejects a null bean or callback with IllegalArgumentException before the request is built;
     * the outcome is delivered asynchronously, never returned.
     */
    public final void startOrder(final Context mContext, final OrderBean orderBean, final AbstractAsyncTask.Callback callback){
    		if(orderBean == null){
    			throw new IllegalArgumentException("order params is invalid");
    		}
    		if(callback == null){
    			throw new IllegalArgumentException("order callback is invalid");
    		}
    		//初始化下单请求
    		OrderReq orderReq = new OrderReq(orderBean.getPayChannel().PayType, orderBean.getPayInfo(), orderBean.getFeeID(),
    				orderBean.getFinalPayPrice(),
    				orderBean.getIgnoreLast(),
    				orderBean.getPayPwd(), orderBean.getTransID());
				
			Logger.debug(orderReq.toString());
			
			//开始请求 下单
			HttpReqTask.getInstance().order(orderReq,new OrderRequestCallback() {
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExeute(JSONObject result) {
					// Null here means the JSON could not be decoded as an order reply, and the
					// caller then sees only RetCode 1001 and the fail text.
					OrderRsp orderRsp = (OrderRsp) Response.decodeJson(OrderRsp.class, result);
					if (null == orderRsp) {
						Logger.info("订单请求响应为空或者CmdID不对!!!");
						OrderMsgResponse rspResponse = new OrderMsgResponse();
						Logger.info("消息格式错误.json=[" + result.toString() + "]非下单协议");
						rspResponse.RetCode = 1001;
						rspResponse.ErrorMsg = ResourceHelper.getString(mContext, "ipay_common_pay_fail");
						if (callback != null) {
							callback.onCallback(rspResponse);
						}
						return;
					}
					

					OrderMsgResponse rspResponse = new OrderMsgResponse();
					// Missing order info leaves OrderID, PayChannel_child and PayParam unset,
					// while RetCode and ErrorMsg always come from the header.
					if(orderRsp.getOrderInfo() != null){
						rspResponse.OrderID = orderRsp.getOrderInfo().OrderID;
						rspResponse.PayChannel_child = orderRsp.getOrderInfo().payChannel;
						rspResponse.PayParam = orderRsp.getOrderInfo().PayParam;
					}
					if(orderRsp.getView() != null){
						rspResponse.view_Schema = orderRsp.getView();
					}
					rspResponse.RetCode = orderRsp.getmHeader().RetCode;
					rspResponse.ErrorMsg = orderRsp.getmHeader().ErrMsg;
					
					rspResponse.PayInfo = orderBean.getPayInfo();

					if (callback != null) {
						callback.onCallback(rspResponse);
					}
				}

				@Override
				public void dismissPD() {
				}

				@Override
				public void onError(JSONObject result) {
					Logger.info("订单请求响应onError回调!!!");
					// A decodable error reply is mapped exactly like a normal one and its ErrorMsg
					// is logged before the callback runs.
					final OrderRsp orderRsp = (OrderRsp) Response.decodeJson(OrderRsp.class, result);
					if (null == orderRsp) {
						onPostExeute(result); // an undecodable reply is reported as 1001
						return;
					}
					
					OrderMsgResponse rspResponse = new OrderMsgResponse();
					if(orderRsp.getOrderInfo() != null){
						rspResponse.OrderID = orderRsp.getOrderInfo().OrderID;
						rspResponse.PayChannel_child = orderRsp.getOrderInfo().payChannel;
						rspResponse.PayParam = orderRsp.getOrderInfo().PayParam;
					}
					if(orderRsp.getView() != null){
						rspResponse.view_Schema = orderRsp.getView();
					}
					rspResponse.RetCode = orderRsp.getmHeader().RetCode;
					rspResponse.ErrorMsg = orderRsp.getmHeader().ErrMsg;
					
					rspResponse.PayInfo = orderBean.getPayInfo();
					
					Logger.info(rspResponse.ErrorMsg);
					
					if (callback != null) {
						callback.onCallback(rspResponse);
					}
				}

			});
    }
    
    
}
