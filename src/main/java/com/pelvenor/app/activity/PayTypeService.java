/*
 * Shows the order total and lets the user pay it through Alipay or WeChat Pay. Both paths first
 * ask the server for signed payment data, keyed by the order id from the launching intent and the
 * current user's uid, and then hand that data to the payment SDK. The Alipay result comes back on
 * a worker thread and is checked on the UI thread. A successful payment sends a local "org.finish"
 * broadcast, which the receiver registered in onCreate also listens for. The WeChat path only
 * sends the request to WeChat; its result is not handled here.
 */
package com.pelvenor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ChargeServiceGetAlipayRSARequest;
import com.pelvenor.app.network.api.ChargeServiceGetWXSignRequest;
import com.pelvenor.app.util.aplipay.AliComm;
import com.pelvenor.app.util.aplipay.PayResult;
import com.pelvenor.app.wxapi.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeService extends PPBaseActivity {
	
	
	/**
	 * Order id and amount, both read from the launching intent; oid is sent with both server
	 * requests.
	 */
	private String oid;
	double price;
	
	/*=======================================WeiChat============================================*/
	
	//微信开放平台申请到的app id
	public static final String APP_ID = "YOUR_WX_APP_ID";
	//微信api 
	private IWXAPI api;

	/*==========================================================================================*/
	
	//格式化Double
	private DecimalFormat df = new DecimalFormat("#0.00");
	
	/**
	 * The total is shown through df, so a price of 12.5 displays as "12.50" and 3 as "3.00".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ongoing_pay_layout);
		
		/*订单金额*/
		this.price = getIntent().getExtras().getDouble("price");
		//订单号
		this.oid = getIntent().getStringExtra("oid");
		((TextView)findViewById(R.id.totalprice)).setText("共计金额：  " + df.format(price) + "元");
		
		// Any local broadcast with action "org.finish" closes this screen, including the one
		// validatePayResult sends after a successful Alipay payment.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext); 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.finish");
		lbm.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		}, intentFilter
		);
	}
	
	/**
	 * Routes by view id; each button only starts a server request, and the SDK is invoked later
	 * from that request's response listener.
	 */
	public void onClick(View v) {
		//支付宝支付
		if (v.getId() == R.id.alipay_type) {
			getRSAKeyFromServer();
		} else if (v.getId() == R.id.wx_pay) {
			getWXPreOrderMessage();
		}
	} 
	
	/*支付宝支付*/
	public void pay(String subject, String price, String tradeNo, String sign, String nofityIp) {

		// 订单
		String orderInfo = AliComm.getOrderInfo(subject, price, tradeNo, nofityIp);

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AliComm.getSignType();

		// PayTask.pay waits for the Alipay flow to finish, so it runs on a new thread rather than
		// the UI thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayTypeService.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// validatePayResult shows Toasts and may finish the activity, so the result is
				// posted back to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						validatePayResult(result);
					}
				});
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Parses the raw Alipay result: "9000" means success, "8000" means the result is still being
	 * confirmed and the screen stays open, and any other status shows a failure message.
	 */
	private void validatePayResult(String result){
		PayResult payResult = new PayResult(result);

		String resultStatus = payResult.getResultStatus();

		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(this, "支付成功",
					Toast.LENGTH_SHORT).show();
			//通知并结束当前页
			Intent i = new Intent();
			// The broadcast also reaches this activity's own receiver, which calls finish as well.
			i.setAction("org.finish");
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext); 
			lbm.sendBroadcast(i);
			finish();
		} else {
			// “8000” “支付结果确认中”
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(this, "支付结果确认中",
						Toast.LENGTH_SHORT).show();
			} else {
				
				Toast.makeText(this, "支付失败",
						Toast.LENGTH_SHORT).show();
			}
		}
			
	}
	
	/**
	 * 向服务器请求RSA密钥
	 */
	private void getRSAKeyFromServer(){
		System.out.println("getRSAKeyFromServer");
		// On result 1, the response fields note, price, order_id, sign and url become pay's
		// subject, price, tradeNo, sign and notify address. Price is read with get().toString(),
		// so either a number or a string works. Any other result leads to no further action.
		ChargeServiceGetAlipayRSARequest req = new ChargeServiceGetAlipayRSARequest(oid, UserManager.getInstance().getUserInfo().getUid(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				Log.e("Alipay",jo.toString());
				try {
					if(jo.getInt("result") ==  1){
						//调用阿里支付
						pay(jo.getString("note"), jo.get("price").toString(), jo.getString("order_id"), jo.getString("sign"), jo.getString("url"));
					}
				} catch (JSONException e) {
				}
				
			}
		});
		// The request only runs once it is queued; the listener fires when the response arrives.
		apiQueue.add(req);
	}
	
	/**
	 * 向服务器请求微信支付预订单信息
	 */
	private void getWXPreOrderMessage(){
		
		System.out.println("getWXPreOrderMessage");
		// return_msg is always shown first, whatever the result. A missing field, or a
		// JSONException thrown inside getWXpay, ends in the catch, which shows both a failure
		// Toast and the exception text.
		ChargeServiceGetWXSignRequest req = new ChargeServiceGetWXSignRequest(oid, UserManager.getInstance().getUserInfo().getUid(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				Log.e("WXpay",jo.toString());
				try {
					Toast.makeText(mContext, jo.getString("return_msg"), Toast.LENGTH_LONG).show();
					
					if(jo.getInt("result") ==  1){
						
						System.out.println("唤起微信");
						
						getWXpay(jo);
					}else{
						Toast.makeText(PayTypeService.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(PayTypeService.this, "支付失败", Toast.LENGTH_SHORT).show();
					Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
		});
		apiQueue.add(req);
	}
	
	/**
	 * 唤起微信支付
	 * @throws JSONException 
	 */
	private void getWXpay(JSONObject json) throws JSONException{
		
		// A new API object is created and registered with APP_ID on every payment attempt.
		api = WXAPIFactory.createWXAPI(PayTypeService.this, null);
		// 将该app注册到微信  
		api.registerApp(APP_ID);
		
		// The prepay fields come from the server response: appid, mch_id, prepay_id, nonce_str and
		// createtime; packageValue is fixed.
		PayReq req = new PayReq();
		System.out.println("===");
		System.out.println(json.toString());
		req.appId = json.getString("appid");
	    req.partnerId = json.getString("mch_id");
	    req.prepayId = json.getString("prepay_id");
	    req.nonceStr = json.getString("nonce_str");
	    req.timeStamp = json.getString("createtime");
	    req.packageValue = "Sign=WXPay";
		
	    // The signed string lists its parameters in alphabetical key order and appends the
	    // merchant key last; the MD5 digest of it, uppercased, becomes req.sign.
	    String s1 = "appid=" + req.appId +
	    		"&noncestr=" + req.nonceStr +
	    		"&package=" + req.packageValue +
	    		"&partnerid=" + req.partnerId +
	    		"&prepayid=" + req.prepayId +
	    		"&timestamp=" + req.timeStamp +
	    		"&key=YOUR_WX_API_KEY"; //这里的key为你的商户API密钥
		  // getBytes() uses the platform default charset.
		  byte[] sBytes = s1.getBytes();
		  String sign = MD5.getMessageDigest(sBytes);
		  req.sign = sign.toUpperCase();
	        
		api.sendReq(req);
	}
	
}
