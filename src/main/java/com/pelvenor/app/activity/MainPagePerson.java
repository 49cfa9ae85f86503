/*
 * Shows one user's profile card and a paged list of that user's history entries. onCreate binds
 * the views, reads uid from the intent and requests the profile; only a successful profile reply
 * fills the card through setView and then sends message 0 to historyHandler, which loads the first
 * page. Later pages are requested as message 1 by the scroll listener when the list comes to rest
 * on its last row. Both history replies work on the shared historyList, maxId, pageNum and
 * loadingMore, and historyList backs hAdapter.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.HistoryListAdapter;
import com.pelvenor.app.entity.HistoryEntity;
import com.pelvenor.app.entity.HistoryListEntity;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetUserInfoRequest;
import com.pelvenor.app.network.api.HistoryPersonRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPagePerson extends PPBaseActivity {
	private ImageView iv_header_img,  iv_vip;
	private TextView meSignature,  tv_username,
			 tv_identify, tv_score, tv_my_story,
			news_count;
	private LinearLayout my_story;
	private RatingBar ll_worker_score;
	private ListView condition_list;
	/**
	 * uid is the profile being shown; maxId holds the doid of the last loaded entry and is sent
	 * with each next-page request; pageNum counts the pages requested so far.
	 */
	private int uid, maxId = 0, pageNum = 1;
	/**
	 * Page size for the later pages; the first-page request uses the literal "20", which matches
	 * it.
	 */
	private static int pageCount = 20;
	private UserEntity userEntity;
	private ArrayList<HistoryEntity> historyList=new ArrayList<HistoryEntity>();
	private HistoryListAdapter hAdapter;
	private HistoryPersonRequest hRequest;
	private LinearLayout LL_message ;
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.defaultavatarmale)
	.showImageOnFail(R.drawable.defaultavatarmale).cacheOnDisk(false).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage_namecard);
		init();
		uid=getIntent().getIntExtra("uid", 0);
		getUserInfo();
	}

	private void init() {
		tv_username=(TextView)findViewById(R.id.tv_username);
		tv_identify=(TextView)findViewById(R.id.tv_identify);
		tv_score=(TextView)findViewById(R.id.tv_score);
		meSignature=(TextView)findViewById(R.id.meSignature);
		tv_my_story=(TextView)findViewById(R.id.tv_my_story);
		news_count=(TextView)findViewById(R.id.news_count);
		iv_header_img=(ImageView)findViewById(R.id.iv_header_img);
		iv_vip=(ImageView)findViewById(R.id.iv_vip);
		condition_list=(ListView)findViewById(R.id.condition_list);
		ll_worker_score=(RatingBar)findViewById(R.id.ll_worker_score);
		my_story=(LinearLayout)findViewById(R.id.my_story);
		// historyList is handed to the adapter once, so every refresh edits this same list and
		// then calls notifyDataSetChanged.
		hAdapter=new HistoryListAdapter(mContext, historyList,apiQueue);
		condition_list.setAdapter(hAdapter);
		condition_list.setOnScrollListener(onScrollListener);
		LL_message = (LinearLayout) findViewById(R.id.LL_message);

	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// reached the bottom of the list: load the next page
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					historyHandler.sendEmptyMessage(1);
				} 
				

				break;
			default:
				break;
			}
		}

	};

	public void getUserInfo(){
		GetUserInfoRequest iRequest = new GetUserInfoRequest(uid+"",new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					// A reply whose result is not 1 is ignored, so the card stays unfilled and no
					// history is requested; parse errors are only printed.
					if (jo != null && jo.getInt("result") == 1) {
						Gson gson = new Gson();
						UserEntity ue = gson.fromJson(jo.toString(), UserEntity.class);
						userEntity = ue;
						setView();
						historyHandler.sendEmptyMessage(0);
					}

				} catch(JsonSyntaxException e){
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		this.apiQueue.add(iRequest);

	}

	private void setView(){
		LL_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a chat only for a logged-in viewer on someone else's profile; with no
				// stored user, or a different uid while not logged in, the login screen opens
				// instead. A logged-in viewer on their own profile, say uid 5 viewing uid 5, fails
				// both tests and nothing happens.
				if (UserManager.getInstance().getUserInfo() != null
						&& UserManager.getInstance().isLogin()&&uid!=UserManager.getInstance().getUserInfo().getUid()) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatType", 1);
					intent.putExtra("userId", uid+"");
					intent.putExtra("peer_name", userEntity.getUsername());
					startActivity(intent);
				}else if(UserManager.getInstance().getUserInfo() == null
						|| uid!=UserManager.getInstance().getUserInfo().getUid()){
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		tv_username.setText(userEntity.getUsername());  //用户名
		// Only a personStatus of 1 shows the score, rating and story; any other value hides the
		// story, identity and rating rows.
		if(userEntity.getPersonStatus()==1){  //已认证 
			tv_identify.setText("实名认证");
			tv_score.setText(userEntity.getEvalWeight()+"");  
			ll_worker_score.setRating(userEntity.getEvalWeight());
			if (userEntity.getMyStory()!=null && !userEntity.getMyStory().equals("")) {
				tv_my_story.setText(userEntity.getMyStory());  //我的故事
			}	
		}else {      //尚未认证
			my_story.setVisibility(View.GONE);
			tv_identify.setText("尚未认证");
			findViewById(R.id.ll_identify).setVisibility(View.GONE);
			findViewById(R.id.ll_rating).setVisibility(View.GONE);    //星级标签
		}

		if(userEntity.getSignature() != null && !userEntity.getSignature().equals("")){   //个性签名
		 meSignature.setText(userEntity.getSignature());
		}

		// The avatar is fetched by uid; the options show the default avatar when the address is
		// empty or loading fails, and skip the disk cache.
		ImageLoader.getInstance().displayImage("http://api.service.example/pinpaV3/api.pinpa?protocol=10008&a="+uid, iv_header_img,options);
		
		condition_list = (ListView) findViewById(R.id.condition_list);

	}

	/**
	 * Only uid is put in the extras; onCreate reads it back with a default of 0.
	 */
	public static Intent getIntent2Me(final Context mContext, final int uid, String username) {
		Intent intent = new Intent(mContext, MainPagePerson.class);
		intent.putExtra("uid", uid);
		return intent;
	}

	/**
	 * Built on the main thread, so messages are handled there, as Volley listeners are by default;
	 * this keeps loadingMore and the list changes on one thread.
	 */
	public Handler historyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A full reload: pageNum returns to 1 and the list is cleared before the new rows
				// are added, so sending message 0 again replaces the rows rather than appending
				// them.
				pageNum=1;
				hRequest = new HistoryPersonRequest(uid, "1", "20",
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject jo) {
								try {
									if (jo.getInt("result") == 1) {
										Log.e("history", jo.toString());
										Gson gson = new Gson();
										ArrayList<HistoryEntity> hList = gson
												.fromJson(jo.toString(),
														HistoryListEntity.class)
														.getDoings();
										historyList.clear();
										historyList.addAll(hList);
										// An empty first page leaves maxId at its earlier value,
										// which is 0 on the first load.
										if(historyList.size()>0){
										    maxId=historyList.get(historyList.size()-1).getDoid();
										}
										hAdapter.notifyDataSetChanged();
									} else {
										Toast.makeText(mContext,
												jo.getString("message"),
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
				// Tagging with TAG lets the queue cancel these requests as a group.
				hRequest.setTag(TAG);
				apiQueue.add(hRequest);

				break;
			case 1:
				// Stops a second next-page request while one is pending; the flag is cleared on
				// reply and on error.
				if (loadingMore) {
					break;
				}
				loadingMore = true;
				// Example: after a first page whose last doid is 980, this requests page 2 with
				// maxId 980; a reply with rows appends them and moves maxId to the new last doid.
				pageNum++;
				hRequest = new HistoryPersonRequest(uid, maxId, pageNum + "",
						pageCount + "", new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject jo) {
								// Cleared before parsing, so a malformed reply still lets the next
								// scroll try again.
								loadingMore = false;
								try {
									if (jo.getInt("result") == 1) {
										Log.e("history", jo.toString());
										Gson gson = new Gson();
										ArrayList<HistoryEntity> hList = gson
												.fromJson(jo.toString(),
														HistoryListEntity.class)
														.getDoings();
										// An empty page changes nothing, so later requests repeat
										// the same maxId with an ever higher page number.
										if (hList.size() > 0) {
											historyList.addAll(hList);
											maxId=hList.get(hList.size()-1).getDoid();
											hAdapter.notifyDataSetChanged();
										}
									} else {
										// A result other than 1 keeps the advanced pageNum; only
										// deliverError steps it back.
										Toast.makeText(mContext,
												jo.getString("message"),
												Toast.LENGTH_LONG).show();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}) {
					@Override
					public void deliverError(VolleyError error) {
						// A failed request undoes the page step: if page 2 fails, pageNum returns
						// to 1 and the next scroll asks for page 2 again.
						loadingMore = false;
						pageNum--;
						super.deliverError(error);
					}
				};
				hRequest.setTag(TAG);
				apiQueue.add(hRequest);
				break;

			}
		}

	};

}
