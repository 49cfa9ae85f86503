/*
 * Lets the user set a red-packet count and total amount for either a service or an event. The
 * "from" extra picks which activity's static redP/redM fields are read to pre-fill the form and
 * later written back. onCreate starts loadUser, which fetches the user and stores the coin score
 * in sum. onClick checks the input, then either clears those statics when the count is empty or
 * saves the new values, hides the keyboard and finishes.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetUserInfoRequest;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送活动，服务
 */
public class SetRedPackage extends PPBaseActivity {
	
	EditText ed_1;//红包数
	EditText ed_2;//红包总金额
	
	//行家需支付趴币
		TextView tv_total_cost;
		//用于支付的趴币  
		TextView tv_show_cost;
		//发放的红包
		TextView tv_red_cost;
		/**
		 * Stays 0 until loadUser's response arrives, so before then the service-mode balance check
		 * in onClick rejects any positive amount.
		 */
		private int sum;//趴币总数
		/**
		 * "service" selects the AddServiceActivity statics; any other value, including null,
		 * selects AddEventActivity.
		 */
		private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_red_package_layout);
		from=getIntent().getStringExtra("from");
		ed_1=(EditText)findViewById(R.id.ed_1);
		ed_2=(EditText)findViewById(R.id.ed_2);
		tv_total_cost=(TextView)findViewById(R.id.id_1);
		tv_show_cost=(TextView)findViewById(R.id.id_2);
		tv_red_cost=(TextView)findViewById(R.id.id_3);
		loadUser();
		if (from!=null&&from.equals("service")) {
			// Service mode hides the three coin-spend rows and fills only tv_red_cost below.
			findViewById(R.id.pb_spend_all).setVisibility(View.GONE);
			findViewById(R.id.pb_spend_display).setVisibility(View.GONE);
			findViewById(R.id.pb_spend_red).setVisibility(View.GONE);
			// A count of 0 is treated as no packets set: both fields stay blank and the red cost
			// reads 0.
			if (AddServiceActivity.redP==0) {
				ed_1.setText(("")); // 设置页面零时显示内容
				ed_2.setText(""); // 设置页面零时显示内容
				tv_red_cost.setText("0"+"趴币");
			}else {
				ed_1.setText(AddServiceActivity.redP+""); // 设置页面零时显示内容
				ed_2.setText(AddServiceActivity.redM+""); // 设置页面零时显示内容
				tv_red_cost.setText(AddServiceActivity.redM+"趴币");
			}
		}else {
			if (AddEventActivity.redP==0) {
				ed_1.setText(("")); // 设置页面零时显示内容
				ed_2.setText(""); // 设置页面零时显示内容
				// Display cost is 5 per show day. For example, showDayNum 3 gives 15 here, and
				// with redM 20 the total shown at tv_total_cost is 35.
				tv_show_cost.setText(AddEventActivity.showDayNum*5+"趴币");
				tv_total_cost.setText((AddEventActivity.redM+AddEventActivity.showDayNum*5)+"趴币");
				tv_red_cost.setText("0"+"趴币");
			}else {
				ed_1.setText(AddEventActivity.redP+""); // 设置页面零时显示内容
				ed_2.setText(AddEventActivity.redM+""); // 设置页面零时显示内容
				tv_red_cost.setText(AddEventActivity.redM+"趴币");
				tv_show_cost.setText(AddEventActivity.showDayNum*5+"趴币");
				tv_total_cost.setText((AddEventActivity.redM+AddEventActivity.showDayNum*5)+"趴币");
			}
		}
		
	}
	
	public void onClick(View v){
		// A blank count does not go through validation: it zeroes the saved count and amount for
		// the current mode and closes, which is how packets are removed.
		if (ed_1.getText().toString().trim().length()<=0) {
			//清空红包设置并关闭软键盘
			if ("service".equals(from)) {
				AddServiceActivity.redP=0;
				AddServiceActivity.redM=0;
			}else {
				AddEventActivity.redP=0;
				AddEventActivity.redM=0;
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			
			return;
		}
		// The total must be present and positive before the count is parsed.
		if (ed_2.getText().toString().trim().length()<=0||Integer.parseInt(ed_2.getText().toString().trim())<=0) {
			Toast.makeText(mContext, "单个红包金额不小于1", Toast.LENGTH_LONG).show();
			return;
		}
		if (Integer.parseInt(ed_1.getText().toString().trim())==0) {
			Toast.makeText(mContext, "请输入正确的数字", Toast.LENGTH_LONG).show();
			return;
		}
		if (Integer.parseInt(ed_2.getText().toString().trim())/Integer.parseInt(ed_1.getText().toString().trim())<0) {
			Toast.makeText(mContext, "请输入正确的数字", Toast.LENGTH_LONG).show();
			return;
		}
		// Integer division makes each packet worth at least 1. For example, amount 5 with count 6
		// gives 0 and is rejected, while 6 with 6 gives 1 and passes.
		if (Integer.parseInt(ed_2.getText().toString().trim())/Integer.parseInt(ed_1.getText().toString().trim())<1) {
			Toast.makeText(mContext, "单个红包金额不小于1", Toast.LENGTH_LONG).show();
			return;
		}
		
		
		System.out.println("from="+from);
		//保存红包设置数据
		if (from!=null&&from.equals("service")) {
			// Only service mode compares the total with sum; event mode saves without a balance
			// check.
			if (Integer.parseInt(ed_2.getText().toString().trim())>sum) {
				Toast.makeText(mContext, "积分不足", Toast.LENGTH_LONG).show();
				return;
			}
			AddServiceActivity.redM=Integer.parseInt(ed_2.getText().toString().trim());
			AddServiceActivity.redP=Integer.parseInt(ed_1.getText().toString().trim());
			System.out.println(Integer.parseInt(ed_2.getText().toString().trim()));
		}else {
			AddEventActivity.redM=Integer.parseInt(ed_2.getText().toString().trim());
			AddEventActivity.redP=Integer.parseInt(ed_1.getText().toString().trim());
		}
		
		//关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		finish();
	}
	
	/**
	 * 加载数据
	 */
	private void loadUser() {
		// The request is keyed by the uid of the user cached in UserManager.
		GetUserInfoRequest request = new GetUserInfoRequest(UserManager.getInstance()
				.getUserInfo().getUid() + "",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dissmissProgressDialog();
						if (response != null) {
							try {
								// Only result 1 is handled; a null response or any other result
								// leaves sum and the balance label unchanged.
								if (response.getInt("result") == 1) {
									Gson gson = new Gson();
									Type t = new TypeToken<UserEntity>() {
									}.getType();
									// The whole response is parsed as a UserEntity; its score
									// fills sum and id_4, and the bean replaces the cached user.
									UserEntity bean = gson.fromJson(
											response.toString(), t);

									sum=bean.getScore();
									final TextView id_4=(TextView)findViewById(R.id.id_4);
									id_4.setText(sum+"趴币");
									
									UserManager.getInstance().setUserInfo(bean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		// The request runs asynchronously, so onClick can run before sum is set.
		apiQueue.add(request);
	}
}
