/*
 * Lets the user pay for an order either through Alipay or WeChat Pay. onClick picks the route, and
 * each route first asks the server, through a Volley request added to apiQueue, for signed order
 * data, then hands that data to the matching SDK. Alipay's blocking pay call runs on a worker
 * thread, and its result string comes back to the UI thread for validatePayResult. The WeChat
 * request is signed here and sent to the WeChat app. A local "org.finish" broadcast, sent after
 * Alipay success, closes every live instance of this screen.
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

public class PayTypeOnGoing extends PPBaseActivity{
	private String scoreValue;
    private IWXAPI api;
	/**
	 * acid defaults to 0 when the intent lacks it and is sent as text in both server requests.
	 */
	private int acid = 0;
	private int pid = 0;
	double price;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ongoing_pay_layout);
		// The launching intent must carry extras with a "price" double, since getExtras() is
		// dereferenced directly; the value is only shown in the total label.
		price = getIntent().getExtras().getDouble("price");
		acid = getIntent().getIntExtra("acid", 0);
		pid = getIntent().getIntExtra("pid", 0);
		((TextView)findViewById(R.id.totalprice)).setText("共计金额：  "+price+"元");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.finish");
		// Any local "org.finish" broadcast finishes this screen, including the one sent by
		// validatePayResult on this or another instance.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PayTypeOnGoing.this.finish();
			}
		}, filter);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.alipay_type) {
			getRSAKeyFromServer();
		} else if (v.getId() == R.id.wx_pay) {
			getWXPreOrderMessage();
		}
	}

	/**
	 * The order string is AliComm's order info, then the server's signature wrapped in quotes,
	 * then the sign type, joined with "&".
	 */
	public void pay(String name , String price , String orderid , String strInfo , String url){
		final String payInfo = AliComm.getOrderInfo(name, price, orderid , url)+
                "&sign=\""+strInfo+"\"&"+
                AliComm.getSignType();
		
		Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                //构造PayTask 对象
                PayTask alipay = new PayTask(PayTypeOnGoing.this);
                //调用支付接口，获取支付结果
                final String result = alipay.pay(payInfo);

                // PayTask.pay blocks until the Alipay flow ends, so it runs off the UI thread; the
                // result is posted back because validatePayResult shows toasts and calls finish.
                runOnUiThread(new Runnable(){
                    @Override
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
	
	
	private void validatePayResult(String result){
		PayResult payResult = new PayResult(result);
		// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(PayTypeOnGoing.this, "支付成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction("org.finish");
			// This also reaches this activity's own receiver, so finish() below is called once
			// more on the same instance.
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

			finish();
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(PayTypeOnGoing.this, "支付结果确认中",
						Toast.LENGTH_SHORT).show();
			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
				Toast.makeText(PayTypeOnGoing.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	private void getRSAKeyFromServer(){
		System.out.println( "getRSAKeyFromServer");
		// The reply fields note, price, order_id, sign and url feed pay's name, price, orderid,
		// strInfo and url in that order.
		ChargeGetAlipayRSARequest req = new ChargeGetAlipayRSARequest(acid+"", UserManager.getInstance().getUserInfo().getUid()+"", "", 
				new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jo) {
				Log.e("Alipay", jo.toString());
				try {
					if(jo.getInt("result") == 1){
						pay(jo.getString("note") ,jo.get("price").toString() ,jo.getString("order_id") , jo.getString("sign"), jo.getString("url"));
					}
				} catch (JSONException e) {
				}
			}
		});
		
		apiQueue.add(req);
	}
	
	public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	
	private void getWXPreOrderMessage(){
		System.out.println( "getWXPreOrderMessage");
		ChargeGetWXSignRequest req = new ChargeGetWXSignRequest(acid+"", UserManager.getInstance().getUserInfo().getUid()+"", "",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						Log.e("WXpay", jo.toString());
						try {
							// A result other than 1, or a missing field that makes getWXpay throw
							// JSONException, ends in the failure toast.
							if(jo.getInt("result") == 1){
								System.out.println("唤起微信");
							getWXpay(jo);
							}else{
								Toast.makeText(PayTypeOnGoing.this,"支付失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(PayTypeOnGoing.this,"支付失败",
									Toast.LENGTH_SHORT).show();
						}
					
					}
				});
		apiQueue.add(req);
	}
	
	private void getWXpay(JSONObject json) throws JSONException{
		// The API is registered with APP_ID, while req.appId itself is taken from the server
		// reply.
		api = WXAPIFactory.createWXAPI(this, null);
		
		// 将该app注册到微信
		api.registerApp(APP_ID);
		
		PayReq req = new PayReq();
		req.appId = json.getString("appid");
		req.partnerId = json.getString("mch_id");
		req.prepayId = json.getString("prepay_id");
		req.nonceStr = json.getString("nonce_str");
		req.timeStamp = json.getString("createtime");
		req.packageValue = "Sign=WXPay";

		// Parameters are joined in ascending key order with the key appended; the uppercase hex
		// MD5 digest of this string becomes req.sign.
		String str = "appid="+req.appId+"&noncestr="+req.nonceStr+"&package="+req.packageValue+"&partnerid="+req.partnerId+"&prepayid="+req.prepayId+"&timestamp="
		+req.timeStamp+"&key=WX_API_KEY_PLACEHOLDER";
		
		String md = MD5.getMessageDigest(str.getBytes()).toUpperCase();
		
		req.sign = md;
		// sendReq only hands the request to WeChat; no payment outcome is handled in this class.
		api.sendReq(req);
	}

}
