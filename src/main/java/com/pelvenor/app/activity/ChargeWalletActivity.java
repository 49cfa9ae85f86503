/*
 * Tops up the user's wallet with Alipay or WeChat Pay. onClick reads the amount and converts it to
 * cents in costNum. It then asks the server for signed order data for the chosen method. The
 * Alipay path runs PayTask on a worker thread and checks the result back on the UI thread. The
 * WeChat path builds and signs a PayReq and hands it to the WeChat API. A local
 * "pp.charge.success" broadcast finishes this activity, whichever code sends it.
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
import android.widget.EditText;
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
 * 用户充值钱包，使用支付宝或微信充值
 */
@SuppressLint("DefaultLocale")
public class ChargeWalletActivity extends PPBaseActivity {
	
	private IWXAPI api;
	
	public static final String APP_ID = "YOUR_WX_APP_ID";//应用appid
	
	EditText cost;
	
	String costStr="";
	
	int costNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_wallet);
		cost = (EditText)findViewById(R.id.pay_money);
		LocalBroadcastManager lm = LocalBroadcastManager.getInstance(this);//支付成功以后，销毁自身
		// Any "pp.charge.success" broadcast in the process closes this screen, including the one
		// validatePayResult sends.
		lm.registerReceiver(new BroadcastReceiver(){
			
			public void onReceive(Context context, Intent intent) {
				finish();
				
			}
			
		}, new IntentFilter("pp.charge.success"));
	}
	
	/**
	 * Both payment buttons share this handler and branch on the view id. An empty amount only
	 * shows a toast.
	 */
	public void onClick(View v){
		costStr = cost.getText().toString();
		if(v.getId() == R.id.alipay_type){
			if(costStr.equals("")){
				Toast.makeText(mContext, "请填写金额", Toast.LENGTH_LONG).show();
				return;
			}else{
				// Yuan become integer cents, and rounding absorbs float error. For example, 19.99f
				// is stored as 19.9899997…, and times 100 gives 1998.99997…, which rounds to 1999.
				costNum = Math.round(Float.parseFloat(costStr)*100);
				getRSAKeyFromServer();
			}
		}else if(v.getId() == R.id.wx_pay){
			if(costStr.equals("")){
				Toast.makeText(mContext, "请填写金额", Toast.LENGTH_LONG).show();
				return;
			}else{
				costNum = Math.round(Float.parseFloat(costStr)*100);
				getWXPreOrderMessage();
			}
		}
	}
	
	/** 
	 * call alipay sdk pay. 调用支付宝支付
	 */
	public void pay(final String subject,final String price,final String tradeNo,final String sign,final String nofityIp) {
		// 订单
		String orderInfo = AliComm.getOrderInfo(subject,price,tradeNo, nofityIp);

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AliComm.getSignType();

		// PayTask.pay blocks until the user finishes in Alipay, so it runs on a worker thread. The
		// result is passed back through runOnUiThread because validatePayResult shows toasts and
		// finishes the activity.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ChargeWalletActivity.this);
				// 调用支付接口，获取支付结果
				final String result = alipay.pay(payInfo);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//支付结果验证
						validatePayResult(result);
					}
				});

			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 支付完成后，进行支付结构验证
	 * @param result	支付宝返回的result信息
	 */
	private void validatePayResult(String result){
		// PayResult parses the raw string, and the status is compared as text.
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			//发送充值成功消息
			LocalBroadcastManager lm = LocalBroadcastManager.getInstance(this);
			// The broadcast reaches the receiver registered in onCreate and any other listeners,
			// and this activity then finishes directly as well.
			lm.sendBroadcast(new Intent().setAction("pp.charge.success"));
			Toast.makeText(ChargeWalletActivity.this, "支付成功",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(ChargeWalletActivity.this, "支付结果确认中",
						Toast.LENGTH_SHORT).show();

			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
				Toast.makeText(ChargeWalletActivity.this, "支付失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 从服务器获取支付宝RSA密钥
	 */
	private void getRSAKeyFromServer(){
		// Sends the uid and the amount in cents as a string. On result 1, the fields note, price,
		// order_id, sign and url become pay's subject, price, tradeNo, sign and notify address.
		ChargeGetAlipayRSARequest req = new ChargeGetAlipayRSARequest(UserManager.getInstance().getUserInfo().getUid(), 
				costNum+"", 
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject jo) {
						Log.e("Alipay", jo.toString());
						try {
							if(jo.getInt("result") == 1){
								// Reading price through get().toString() accepts it as either a
								// JSON number or a string.
								pay(jo.getString("note"), jo.get("price").toString(), jo.getString("order_id"),jo.getString("sign"),jo.getString("url"));
							}else{
								// A non-1 result is only logged, and the user gets no toast.
								Log.e("ChargeGetAlipayRSARequest", jo.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
		apiQueue.add(req);
	}
	
	/**
	 * 从服务器获取微信预付单详情
	 */
	private void getWXPreOrderMessage() {
		ChargeGetWXSignRequest req;
		// The argument order differs from the Alipay request: here the cents string comes first
		// and the uid second.
		req = new ChargeGetWXSignRequest( costNum+"", UserManager.getInstance().getUserInfo().getUid(),new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jo) {
				Log.e("WXpay", jo.toString());
				try {
					if(jo.getInt("result") == 1){
						System.out.println("==============获取微信预单完成=============");
						// getWXpay throws JSONException if a field is missing, and the catch below
						// turns that into the failure toast.
						getWXpay(jo);
					}else{
						Toast.makeText(ChargeWalletActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					Toast.makeText(ChargeWalletActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		apiQueue.add(req);
	}
	
	private void getWXpay(JSONObject json) throws JSONException {
		// The API object is created and APP_ID is registered on every payment. The appId inside
		// the request, however, comes from the server reply.
		api = WXAPIFactory.createWXAPI(ChargeWalletActivity.this,
				 null);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = json.getString("appid");
		req.partnerId = json.getString("mch_id");
		req.prepayId = json.getString("prepay_id");
		req.nonceStr = json.getString("nonce_str");
		req.timeStamp = json.getString("createtime");
		// The package value is fixed and enters the signed string below.
		req.packageValue = "Sign=WXPay";
		// The request fields are joined as key=value pairs in ascending key order, with the key
		// appended last. MD5 of that string, upper-cased, becomes req.sign.
		String stringA="appid="+req.appId+"&noncestr="+req.nonceStr+"&package="+req.packageValue+"&partnerid="+req.partnerId+"&prepayid="+req.prepayId+"&timestamp="+req.timeStamp+"&key=YOUR_WX_API_KEY";
		String md  = MD5.getMessageDigest(stringA.getBytes()).toUpperCase();
		req.sign = md;
		// sendReq only hands the request to WeChat. This class receives no payment result.
		api.sendReq(req);
	}
}
