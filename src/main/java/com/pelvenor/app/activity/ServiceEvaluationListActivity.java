/*
 * Shows the evaluations for one service, identified by the "pid" extra, in a list filled by a
 * single request made in onCreate. getIntent2Me builds the Intent that supplies that pid. The
 * request's listener appends to evaluateList, which EvaluateListAdapter displays.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.EvaluateListAdapter;
import com.pelvenor.app.entity.EvaluateEntity;
import com.pelvenor.app.entity.EvaluateListEntity;
import com.pelvenor.app.network.api.ServiceEvaluationListRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEvaluationListActivity extends PPBaseActivity {
	ListView lv_blank_list;
	RadioGroup rdgroup_order;
	TextView tv_header_title;

	ArrayList<EvaluateEntity> evaluateList = new ArrayList<EvaluateEntity>();
	EvaluateListAdapter eAdapter;
	
	int pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_list);
		// Defaults to 0 when the extra is missing, and that 0 is still sent in the request.
		pid = getIntent().getIntExtra("pid", 0);
		findViewById(R.id.rdgroup_order).setVisibility(View.GONE);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("评价详情");

		lv_blank_list = (ListView) findViewById(R.id.lv_blank_list);
		lv_blank_list.setDividerHeight(2);
		eAdapter = new EvaluateListAdapter(mContext, evaluateList, apiQueue);
		lv_blank_list.setAdapter(eAdapter);
		evaluationRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void evaluationRequest(){
		ServiceEvaluationListRequest eRequest = new ServiceEvaluationListRequest(pid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					int result = arg0.getInt("result");
					if(result == 1) {
						Log.e("eva", arg0.toString());
						Gson gson = new Gson();
						// Results are appended rather than replacing earlier ones; since the
						// request runs only from onCreate, the list starts empty each time.
						evaluateList.addAll(gson.fromJson(arg0.toString(), EvaluateListEntity.class).getEvaluates());
						eAdapter.notifyDataSetChanged();
					} else {
						// Any result other than 1 shows the server's message text and leaves the
						// list unchanged.
						Toast.makeText(mContext, arg0.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiQueue.add(eRequest);
	}

	/**
	 * Starting this screen with this Intent puts the pid under the key that onCreate reads.
	 */
	public static Intent getIntent2Me(Context mContext, int pid) {
		Intent intent = new Intent(mContext, ServiceEvaluationListActivity.class);
		intent.putExtra("pid", pid);
		return intent;
	}
}
