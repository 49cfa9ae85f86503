/*
 * Lets the user pay for a charge through Alipay or WeChat Pay and tells the rest of the app when
 * it succeeds. onCreate reads the price and scoreValue extras. A click asks the server for order
 * data for the current uid and score. The reply drives either pay, which runs the Alipay PayTask
 * on a background thread and hands its result to validatePayResult on the UI thread, or getWXpay,
 * which builds and signs a PayReq for the WeChat SDK. An Alipay success sends the
 * "pp.charge.success" local broadcast; this refreshes ChargeDetailActivity and closes this screen.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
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
import com.pelvenor.app.network.api.ChargeGetAlipayRSARequest;
import com.pelvenor.app.network.api.ChargeGetWXSignRequest;
import com.pelvenor.app.util.aplipay.AliComm;
import com.pelvenor.app.util.aplipay.PayResult;
import com.pelvenor.app.wxapi.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description	  选择支付方式页面
 */
@SuppressLint("DefaultLocale")
public class ChargeSelectPayType extends PPBaseActivity {

	
	public static final String APP_ID = "YOUR_WX_APP_ID"; 
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	/**
	 * This may be null when the list screen matched no tag; it is sent unchanged in both order
	 * requests.
	 */
	private String scoreValue;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_charge_select_paytype);
		// The price is only displayed; the amount actually charged comes from the server's order
		// response.
		String price = getIntent().getStringExtra("pay_money");
		scoreValue = getIntent().getStringExtra("scoreValue");
		((TextView) findViewById(R.id.pay_money)).setText("￥"+price);
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChargeSelectPayType.this);
		
		// Any success broadcast closes this screen, including the one this activity sends itself.
		localBroadcastManager.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				ChargeSelectPayType.this.finish();
			}
		}, new IntentFilter("pp.charge.success"));
	}
	
	
	public void onClick(View v){
		if (v.getId() == R.id.alipay_type) {
			getRSAKeyFromServer();
		}else if (v.getId() == R.id.wx_pay) {
			getWXPreOrderMessage();
		}
	}

	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(String subject,String price,String tradeNo,String sign,String nofityIp) {

		// start the pay.
		String orderInfo = AliComm.getOrderInfo(subject, price, tradeNo,nofityIp);
		

		// The server-provided signature is wrapped in quotes and appended after the order fields,
		// followed by the sign type parameter.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AliComm.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ChargeSelectPayType.this);
				// 调用支付接口，获取支付结果
				final String result = alipay.pay(payInfo);

				// The result is handed back to the UI thread because validatePayResult shows
				// toasts, sends a broadcast and finishes the activity.
				runOnUiThread(new Runnable() {
					public void run() {
						validatePayResult(result);
					}
				});
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void validatePayResult(String result) {
		// Only resultStatus from the parsed result decides which branch runs; other fields are
		// ignored.
		PayResult payResult = new PayResult(result);

		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChargeSelectPayType.this);
			// The broadcast is sent before finish so that ChargeDetailActivity reloads its balance
			// and records.
			localBroadcastManager.sendBroadcast(new Intent().setAction("pp.charge.success"));
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
				Toast.makeText(this, "支付失败",
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * 从服务器获取支付宝订单信息及签名
	 */
	private void getRSAKeyFromServer() {
		//  uid  score
		ChargeGetAlipayRSARequest req = new ChargeGetAlipayRSARequest(UserManager.getInstance().getUserInfo().getUid()+"", scoreValue, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				Log.e("Alipay", jo.toString());
				try {
					// When the result is not 1, or on a JSON error, the Alipay path shows nothing,
					// unlike the WeChat path below.
					if(jo.getInt("result") == 1 ){
						// Server fields map to pay arguments as follows: note to subject, price to
						// price, order_id to tradeNo, sign to sign, and url to the notify address.
						pay(jo.getString("note"), jo.get("price").toString(), jo.getString("order_id"), jo.getString("sign"), jo.getString("url"));
					}
				} catch (JSONException e) {
				}
			}
		});
		
		apiQueue.add(req);
	}
	
	
	/**
	 * 从服务器获取微信预支付订单信息
	 */
	private void getWXPreOrderMessage() {
		//  uid  score
		ChargeGetWXSignRequest req = new ChargeGetWXSignRequest(UserManager.getInstance().getUserInfo().getUid()+"", scoreValue, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				Log.e("WXpay", jo.toString());
				try {
					if(jo.getInt("result") == 1 ){
						// getWXpay throws JSONException if any required field is missing; the
						// catch below then shows a failure toast.
						getWXpay(jo);
					}else{
						Toast.makeText(ChargeSelectPayType.this, "支付失败",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ChargeSelectPayType.this, "支付失败",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		apiQueue.add(req);
	}
	
	
	private void getWXpay(JSONObject json) throws JSONException { 
		// A new API object is created and registered on every payment attempt.
		api = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		
		PayReq req = new PayReq();
		req.appId			= json.getString("appid");
		req.partnerId		= json.getString("mch_id");
		req.prepayId		= json.getString("prepay_id");
		req.nonceStr		= json.getString("nonce_str");
		// The timestamp is taken from the server's createtime, so the signature covers the
		// server's value.
		req.timeStamp		= json.getString("createtime");
		req.packageValue	= "Sign=WXPay";
		// The six fields are joined in ascending key order, with the key appended last. The MD5 of
		// this string becomes the request signature.
		String stringA =	"appid="+req.appId+"&noncestr="+req.nonceStr+"&package="+req.packageValue+
							"&partnerid="+req.partnerId+"&prepayid="+req.prepayId+"&timestamp="+req.timeStamp+
							"&key=YOUR_WX_PAY_KEY";
		String md = MD5.getMessageDigest(stringA.getBytes());
		// The hex digest is upper-cased before it is sent.
		req.sign = md.toUpperCase();
		// The payment outcome does not return here; this method only hands the request to WeChat.
		api.sendReq(req);
	}
}
