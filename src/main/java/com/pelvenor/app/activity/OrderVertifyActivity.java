/*
 * Screen for entering an order's consumption code and validating it with the server. The submit
 * button first checks that the field is not blank. It then builds an OrderValidateCodeRequest for
 * the current user's uid and adds it to apiQueue; which constructor it uses depends on whether oid
 * is "0". Both response handlers map result codes to toast messages, and on result 1 they open
 * OrderDetailActivity for the validated order. Callers launch the screen through getIntent2Me or
 * getSimpleIntent2Me, which set the "oid" extra and, for the first, the "pid" extra.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.OrderValidateCodeRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderVertifyActivity extends PPBaseActivity{

	EditText et_code;
	Button btn_submit;
	OrderValidateCodeRequest vRequest;
	
	String oid;
	int pid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_vertify);
		
		oid = getIntent().getStringExtra("oid");
		// Defaults to 0 when the intent has no "pid" extra, as with getSimpleIntent2Me.
		pid = getIntent().getIntExtra("pid",0);
		
		et_code = (EditText) findViewById(R.id.et_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The blank check uses the trimmed text, but the requests below send the field
				// text untrimmed.
				if(et_code.getText().toString().trim().equals("")){
					Toast.makeText(mContext, "未填写消费码",Toast.LENGTH_LONG).show();
				}
				else{
					// oid is expected to be non-null. The value "0" means no specific order is
					// known, so only the code is sent and the server names the order.
					if(!oid.equals("0")){
						vRequest = new OrderValidateCodeRequest(UserManager.getInstance().getUserInfo().getUid(), oid, et_code.getText().toString(), new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jo){
								try {
									// Result 1 is success. Codes 101, 102 and 103 get fixed
									// messages, and any other code shows the server's "message"
									// field.
									if(jo.getInt("result") == 1){
										Toast.makeText(mContext, "验证成功", Toast.LENGTH_LONG).show();
										startActivity(OrderDetailActivity.getIntent2Me(mContext, 0, oid));
									}
									else if(jo.getInt("result") == 101){
										Toast.makeText(mContext, "权限不足", Toast.LENGTH_LONG).show();
									}
									else if(jo.getInt("result") == 102){
										Toast.makeText(mContext, "订单状态错误", Toast.LENGTH_LONG).show();
									}
									else if(jo.getInt("result") == 103){
										Toast.makeText(mContext, "消费码错误", Toast.LENGTH_LONG).show();
									}
									else{
										Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						apiQueue.add(vRequest);
					}
					else{
						vRequest = new OrderValidateCodeRequest(UserManager.getInstance().getUserInfo().getUid(), et_code.getText().toString(), new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jo){
								try {
									if(jo.getInt("result") == 1){
										Toast.makeText(mContext, "验证成功", Toast.LENGTH_LONG).show();
										// Here the order id comes from the response's "orderId"
										// field, because none was sent with the request.
										startActivity(OrderDetailActivity.getIntent2Me(mContext, 0, jo.getString("orderId")));
									}
									else if(jo.getInt("result") == 101){
										Toast.makeText(mContext, "权限不足", Toast.LENGTH_LONG).show();
									}
									else if(jo.getInt("result") == 102){
										Toast.makeText(mContext, "订单状态错误", Toast.LENGTH_LONG).show();
									}
									else if(jo.getInt("result") == 103){
										Toast.makeText(mContext, "消费码错误", Toast.LENGTH_LONG).show();
									}
									else{
										Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						apiQueue.add(vRequest);
					}
				}
			}
		});
	}
	
	public static Intent getIntent2Me(Context mContext,String oid,int pid){
		Intent intent = new Intent(mContext, OrderVertifyActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("pid", pid);
		return intent;
	}
	
	/**
	 * Leaves out "pid", so onCreate falls back to 0.
	 */
	public static Intent getSimpleIntent2Me(Context mContext,String oid){
		Intent intent = new Intent(mContext, OrderVertifyActivity.class);
		intent.putExtra("oid", oid);
		return intent;
	}
}
