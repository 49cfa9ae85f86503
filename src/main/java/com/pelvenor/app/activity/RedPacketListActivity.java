/*
 * Shows the red packet records for one item and the signed-in user's own count. onCreate reads id,
 * from, ownerId and ownerName from the launching intent, fills the header and avatar, then queues
 * a record request on apiQueue. On result "1" its listener fills rpList, shows the user's count,
 * binds a fresh adapter and, for a signed-in user only, queues a fetch request whose outcome
 * overwrites that count. The "from" extra picks the constructors: "service" sends id as a String
 * for records and an int for the fetch, any other value the reverse. Every request is tagged with
 * TAG.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.RedPacketListAdapter;
import com.pelvenor.app.entity.RedPacketFetchEntity;
import com.pelvenor.app.entity.RedPacketRecordEntity;
import com.pelvenor.app.entity.RedPacketRecordListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.RedPacketFetchRequest;
import com.pelvenor.app.network.api.RedPacketRecordRequest;
import com.pelvenor.app.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class RedPacketListActivity extends PPBaseActivity {

	private CircularImageView user_image;
	private Context mContext;
	private ImageView btnBack;
	private ListView rpListView;
	private RedPacketListAdapter rpListAdapter;
	private TextView my_rp,tv_rp_count;
	private LinearLayout ll_rp_count;
	private int id,ownerId;
	private String from,ownerName;
	private DisplayImageOptions options;
	/**
	 * One list reused for the activity's life: cleared and refilled on each successful record
	 * response, then handed to the adapter.
	 */
	private ArrayList<RedPacketRecordEntity> rpList = new ArrayList<RedPacketRecordEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_packet_list);
		mContext = this;
		Intent intent = getIntent();
		// getExtras() must be non-null; getInt returns 0 for a missing key, so an intent built
		// without getIntent2Me yields id 0.
		id = intent.getExtras().getInt("id");
		// Must be non-null, since both request methods call from.equals("service").
		from = intent.getStringExtra("from");
		ownerId = intent.getExtras().getInt("ownerId");
		ownerName = intent.getExtras().getString("ownerName");
		
		// Avatars are not cached on disc.
		options = new DisplayImageOptions.Builder().cacheOnDisc(false).build();
		
		// initView must run first: setView and the response listeners use the views it looks up.
		initView();
		setView();
		handleRedRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		btnBack = (ImageView) findViewById(R.id.ib_left_rp_list);
		rpListView = (ListView) findViewById(R.id.re_detail);
		my_rp = (TextView) findViewById(R.id.my_rp);
		ll_rp_count = (LinearLayout) findViewById(R.id.ll_rp_count);
		tv_rp_count = (TextView) findViewById(R.id.tv_rp_count);
		user_image = (CircularImageView) findViewById(R.id.user_image);
	}

	public void setView() {
		my_rp.setText(ownerName+"的红包");
		
		// The count row is shown only to signed-in users, because only they get a count filled in.
		if (UserManager.getInstance().isLogin()) {
			ll_rp_count.setVisibility(View.VISIBLE);
		}else{
			ll_rp_count.setVisibility(View.GONE);
		}
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// On the user's own page the stored profile image is used when non-empty, else the avatar
		// URL built from the uid; for any other owner the URL is always built from ownerId.
		if(UserManager.getInstance().isLogin()&&ownerId == UserManager.getInstance().getUserInfo().getUid()){
			if ("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
				ImageLoader.getInstance().displayImage("http://api.service.example/appV3/api.app?protocol=10008&a="+UserManager.getInstance().getUserInfo().getUid(),user_image,options);
			}else{
				ImageLoader.getInstance().displayImage(UserManager.getInstance().getUserInfo().getImgsrc(),user_image,options);
			}
		}else{
			ImageLoader.getInstance().displayImage("http://api.service.example/appV3/api.app?protocol=10008&a="+ownerId,user_image,options);
		}
	}
	
	private RedPacketRecordRequest rpListRequest;
	private void handleRedRequest() {
		if (from.equals("service")) {
			rpListRequest = new RedPacketRecordRequest(id+"", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Gson gson = new Gson();
					Log.e("red json", response.toString());
					RedPacketRecordListEntity recordJson = gson.fromJson(
							response.toString(),
							RedPacketRecordListEntity.class);
					// Result is compared as the string "1"; any other result leaves the list and
					// count untouched and no fetch is sent.
					if (recordJson.getResult().equals("1")) {
						rpList.clear();
						rpList.addAll(recordJson.getDetails());
						if (UserManager.getInstance().isLogin()) {
							// The first record whose uid equals the signed-in uid sets the count;
							// if none matches, the count keeps its previous text.
							for (RedPacketRecordEntity rp:rpList) {
								if (UserManager.getInstance().getUserInfo().getUid() == rp.getUid()) {
									tv_rp_count.setText(rp.getCount()+"");
									break;
								}
							}
						}
						// A new adapter is built on every successful response, sharing apiQueue
						// with this activity.
						rpListAdapter = new RedPacketListAdapter(mContext, rpList,apiQueue);
						if (rpListAdapter != null) {
							rpListView.setAdapter(rpListAdapter);
						} else {
							rpListAdapter.notifyDataSetChanged();
						}
						if (UserManager.getInstance().isLogin()) {
							// The fetch starts only after the list has arrived, so its result
							// replaces the count just taken from the list.
							handleRedPacketFetchRequest();
						}
					}
				}
			});
			rpListRequest.setTag(TAG);
			apiQueue.add(rpListRequest);
		}else{
			// Same handling as the "service" branch; only the id is passed as an int here.
			rpListRequest = new RedPacketRecordRequest(id, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Gson gson = new Gson();
					Log.e("red json", response.toString());
					RedPacketRecordListEntity recordJson = gson.fromJson(
							response.toString(),
							RedPacketRecordListEntity.class);
					if (recordJson.getResult().equals("1")) {
						rpList.clear();
						rpList.addAll(recordJson.getDetails());
						if (UserManager.getInstance().isLogin()) {
							for (RedPacketRecordEntity rp:rpList) {
								if (UserManager.getInstance().getUserInfo().getUid() == rp.getUid()) {
									tv_rp_count.setText(rp.getCount()+"");
									break;
								}
							}
						}
						rpListAdapter = new RedPacketListAdapter(mContext, rpList,apiQueue);
						if (rpListAdapter != null) {
							rpListView.setAdapter(rpListAdapter);
						} else {
							rpListAdapter.notifyDataSetChanged();
						}
						if (UserManager.getInstance().isLogin()) {
							handleRedPacketFetchRequest();
						}
					}
				}
			});
			rpListRequest.setTag(TAG);
			apiQueue.add(rpListRequest);
		}
	}
	
	private RedPacketFetchRequest fetchRedRequest;
	/**
	 * Reads the signed-in uid, so it is only called after an isLogin() check.
	 */
	private void handleRedPacketFetchRequest(){
		if (from.equals("service")) {
			fetchRedRequest = new RedPacketFetchRequest(
					UserManager.getInstance().getUserInfo().getUid(), id,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Gson gson = new Gson();
							Log.e("red fetch json", response.toString());
							RedPacketFetchEntity fetchJson = gson.fromJson(
									response.toString(),
									RedPacketFetchEntity.class);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = fetchJson;
							// Result 1 with message "success" means the packet was grabbed and the
							// score is shown; 101 shows the not-grabbed text; any other result
							// leaves the count. getMessage() must be non-null when result is 1.
							if (fetchJson.getResult()==1&&fetchJson.getMessage().equals("success")) {// 抢到红包
								tv_rp_count.setText(fetchJson.getScore()+"");
							}else if(fetchJson.getResult()==101){// 没抢到
								tv_rp_count.setText("没抢到");
							}else{
								fetchJson.getResult();
							}
						}
					});
			fetchRedRequest.setTag(TAG);
			apiQueue.add(fetchRedRequest);
		}else{
			// Same outcomes as the "service" branch; the id goes as a String here.
			fetchRedRequest = new RedPacketFetchRequest(
					UserManager.getInstance().getUserInfo().getUid(), id+"",
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Gson gson = new Gson();
							Log.e("red fetch json", response.toString());
							RedPacketFetchEntity fetchJson = gson.fromJson(
									response.toString(),
									RedPacketFetchEntity.class);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = fetchJson;
							if (fetchJson.getResult()==1&&fetchJson.getMessage().equals("success")) {// 抢到红包
								tv_rp_count.setText(fetchJson.getScore()+"");
							}else if(fetchJson.getResult()==101){// 没抢到
								tv_rp_count.setText("没抢到");
							}else{
								fetchJson.getResult();
							}
						}
					});
			fetchRedRequest.setTag(TAG);
			apiQueue.add(fetchRedRequest);
		}
	}

	/**
	 * Packs the four extras onCreate reads back. Example: getIntent2Me(ctx, 5, "service", 12, "A")
	 * sends records with id "5" and fetches with the int 5.
	 */
	public static Intent getIntent2Me(Context mContext, int id,String from,int ownerId,String ownerName) {
		Intent intent = new Intent(mContext, RedPacketListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("from", from);
		intent.putExtra("ownerId", ownerId);
		intent.putExtra("ownerName", ownerName);
		return intent;
	}

}
