/*
 * Shows a store's public page: it loads the user's profile by the uid from the launching intent,
 * fills the header, then loads either the staff list or a paged activity feed into one shared
 * ListView. The flow is getUserInfo, then setView, then sid is set, then workerHandler loads the
 * staff. The radio tabs swap the list adapter and send a message to workerHandler or
 * historyHandler, which build Volley requests tagged with TAG. historyHandler message 0 reloads
 * page 1 and message 1 appends the next page. The scroll listener sends message 1 only while the
 * feed tab is active.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.pelvenor.app.adapter.WorkerManageAdapter;
import com.pelvenor.app.entity.HistoryEntity;
import com.pelvenor.app.entity.HistoryListEntity;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.entity.WorkerEntity;
import com.pelvenor.app.entity.WorkerListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetUserInfoRequest;
import com.pelvenor.app.network.api.HistoryStoreRequest;
import com.pelvenor.app.network.api.StoreWorkerInfoRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageStore extends PPBaseActivity {

	private RadioGroup rdGroup;

	private int uid;
	private TextView tv_username;
	private TextView tv_identify;
	private TextView tv_score;
	private LinearLayout LL_message;
	private TextView meSignature;
	private TextView tv_my_story;
	private ListView condition_list;
	private ImageView iv_header_img;
	private RatingBar ll_worker_score;
	private LinearLayout my_story;
	
	/**
	 * Store id from the profile response; it stays 0 until getUserInfo succeeds, so the tab
	 * handlers use 0 if a tab is picked earlier.
	 */
	private int sid;
	/**
	 * True while the feed tab is shown; the scroll listener only pages when it is set.
	 */
	private boolean news = false;
	/**
	 * doid of the last feed entry received, sent with each next-page request as the point to
	 * continue after.
	 */
	private int maxId = 0;
	private int pageNum = 1;
	/** True while a next page is asked for, so stopping at the bottom again sends no second request. */
	private boolean loadingMore = false;
	private ArrayList<HistoryEntity> historyList = new ArrayList<HistoryEntity>();
	private ArrayList<WorkerEntity> workerList = new ArrayList<WorkerEntity>();
	private HistoryListAdapter hAdapter;
	private WorkerManageAdapter wAdapter;
	private HistoryStoreRequest hRequest;
	private StoreWorkerInfoRequest wRequest;
	private UserEntity userEntity;
	
	/**
	 * Page size for next-page requests; it matches the literal "20" used for the first page.
	 */
	private static int pageCount = 20;
	
	/**
	 * A missing or failed avatar URL falls back to the default avatar drawable, and images are not
	 * cached on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().
			showImageForEmptyUri(R.drawable.defaultavatarmale).
			showImageOnFail(R.drawable.defaultavatarmale).cacheOnDisk(false).build();
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动条能滑到最底部了就去加载更多
				if (news) {
					// Pages only when the last row is visible after scrolling stops, e.g. with 20
					// rows the last visible position must be 19.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						historyHandler.sendEmptyMessage(1);
					}
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	public Handler historyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 加载第一页
			case 0:
				findViewById(R.id.rl_nomore).setVisibility(View.GONE);
				pageNum = 1;
				hRequest = new HistoryStoreRequest(sid, "1", "20", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							if (jo.getInt("result") == 1) {
								Log.e("history", jo.toString());
								Gson gson = new Gson();
								ArrayList<HistoryEntity> hList = gson.fromJson(jo.toString(), HistoryListEntity.class).getDoings();
								historyList.clear();
								historyList.addAll(hList);
								if(historyList.size()>0){
									// Keeps the doid of the last entry so that message 1 continues
									// from it; an empty first page shows the "no more" row
									// instead.
									maxId = historyList.get(historyList.size()-1).getDoid();
								}else{
									findViewById(R.id.rl_nomore).setVisibility(View.VISIBLE);
								}
								hAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				hRequest.setTag(TAG);
				apiQueue.add(hRequest);
				break;
			// 加载下一页
			case 1:
				if (loadingMore) {
					break;
				}
				loadingMore = true;
				// Advanced before the request is built, so the counter moves on with every message
				// 1 that is sent; a request that fails takes it back.
				pageNum++;
				// The next-page request carries maxId and the advanced page number, e.g. the first
				// scroll to the bottom asks for page 2 with 20 rows.
				hRequest = new HistoryStoreRequest(sid, maxId, pageNum+"", pageCount+"", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						loadingMore = false;
						try {
							if (jo.getInt("result") == 1) {
								Log.e("history", jo.toString());
								Gson gson = new Gson();
								ArrayList<HistoryEntity> hList = gson.fromJson(jo.toString(), HistoryListEntity.class).getDoings();
								// An empty page changes nothing: maxId stays put and no rows are
								// added.
								if(hList.size()>0){
									historyList.addAll(hList);
									maxId = hList.get(hList.size()-1).getDoid();
									hAdapter.notifyDataSetChanged();
								}
							}else{
								Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}) {
					@Override
					public void deliverError(VolleyError error) {
						loadingMore = false;
						// Undoes the increment made before sending, so a failed page 3 leaves
						// pageNum at 2 and the next scroll asks for page 3 again.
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

	/**
	 * Any message, whatever its what, reloads the whole staff list for the current sid and
	 * replaces workerList.
	 */
	public Handler workerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wRequest = new StoreWorkerInfoRequest(sid, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jo) {
					try {
						if (jo.getInt("result") == 1) {
							Log.e("worker", jo.toString());
							Gson gson = new Gson();
							ArrayList<WorkerEntity> wList = gson.fromJson(jo.toString(), WorkerListEntity.class).getStaffs();
							workerList.clear();
							workerList.addAll(wList);
							wAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			wRequest.setTag(TAG);
			apiQueue.add(wRequest);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage_shop);
		init();

		// Read after init but before getUserInfo, because the profile request is built from uid;
		// it falls back to 0 when the extra is absent.
		uid = getIntent().getIntExtra("uid", 0);
		getUserInfo();
	}

	private void init() {
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_identify = (TextView) findViewById(R.id.tv_identify);
		tv_score = (TextView) findViewById(R.id.tv_score);
		meSignature = (TextView) findViewById(R.id.meSignature);
		tv_my_story = (TextView) findViewById(R.id.tv_shop_story);
		iv_header_img = (ImageView) findViewById(R.id.iv_header_img);
		condition_list = (ListView) findViewById(R.id.shop_condition_list);
		ll_worker_score = (RatingBar) findViewById(R.id.ll_worker_score);
		my_story = (LinearLayout)findViewById(R.id.shop_story);
		
		// Both adapters wrap the activity's own lists, so the handlers change those lists in place
		// and then only notify.
		hAdapter = new HistoryListAdapter(mContext, historyList, apiQueue);
		wAdapter = new WorkerManageAdapter(mContext, workerList, apiQueue);
		// The staff adapter starts out attached and news is false, so the scroll listener does
		// nothing until the feed tab is chosen.
		condition_list.setAdapter(wAdapter);
		condition_list.setOnScrollListener(onScrollListener);

		LL_message = (LinearLayout) findViewById(R.id.LL_message);
		
		rdGroup = (RadioGroup) findViewById(R.id.shop_radio);
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.shop_worker_btn:
					news = false;
					findViewById(R.id.rl_nomore).setVisibility(View.GONE);
					condition_list.setAdapter(wAdapter);
					workerHandler.sendEmptyMessage(0);
					break;
				case R.id.shop_news_btn:
					news = true;
					condition_list.setAdapter(hAdapter);
					historyHandler.sendEmptyMessage(0);
					break;
				}
			}
		});

	}

	private void setView(final UserEntity ue) {
		// A signed-in user viewing someone else's page opens a chat with this uid. A signed-out
		// user is sent to login, unless the stored user's uid equals this page's uid. A signed-in
		// user on their own page gets no action.
		LL_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != UserManager.getInstance().getUserInfo()
						&& UserManager.getInstance().isLogin()) {
					if (uid != UserManager.getInstance().getUserInfo().getUid()) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("userId", uid + "");
						intent.putExtra("peer_name", ue.getUsername());
						startActivity(intent);
					}
				} else {
					if (null == UserManager.getInstance().getUserInfo()
							|| uid != UserManager.getInstance().getUserInfo().getUid()) {
						Intent intent = new Intent(mContext,LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		tv_username.setText(ue.getUsername());

		// storeStatus 1 fills the verified label, the score text and the rating bar from the store
		// rating. Any other status hides the identify and rating rows.
		if (ue.getStoreStatus() == 1) {
			tv_identify.setText("已店铺认证");
			tv_score.setText(ue.getStoreEvalWeight() + "");
			ll_worker_score.setRating(ue.getStoreEvalWeight());
			findViewById(R.id.iv_shop_identify).setVisibility(View.VISIBLE);
			// An empty or null story or signature leaves the layout's default text in place.
			if (null != ue.getStoreStory() && !ue.getStoreStory().equals("")) {
				tv_my_story.setText(ue.getStoreStory());
			}
		}else{
			findViewById(R.id.ll_identify).setVisibility(View.GONE);
			findViewById(R.id.ll_rating).setVisibility(View.GONE);
		}
		if (null != ue.getSignature() && !ue.getSignature().equals("")) {
			meSignature.setText(ue.getSignature());
		}
		
		// The avatar is fetched by a URL built from the page's uid, not from a field of the
		// profile.
		String headImgUrl = "http://api.store.example/pinpaV3/api.pinpa?protocol=10008&a=" + uid;
		ImageLoader.getInstance().displayImage(headImgUrl, iv_header_img, options);
		
	}

	public void getUserInfo() {
		GetUserInfoRequest iRequest = new GetUserInfoRequest(uid + "",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						Log.e("info", jo.toString());
						if (null != jo) {
							try {
								if (jo.getInt("result") == 1) {
									Gson gson = new Gson();
									UserEntity ue = gson.fromJson(jo.toString(),UserEntity.class);
									userEntity = ue;
									setView(ue);
									// sid is set after setView and before the staff request is
									// posted, since workerHandler builds its request from sid.
									sid = ue.getStoreId();
									workerHandler.sendEmptyMessage(0);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		apiQueue.add(iRequest);
	}

	/**
	 * Builds the launching intent; onCreate reads the "uid" extra that it sets.
	 */
	public static Intent getIntent2Me(Context mContext,int uid) {
		Intent intent = new Intent(mContext, MainPageStore.class);
		intent.putExtra("uid", uid);
		return intent;
	}
}
