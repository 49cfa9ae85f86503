/*
 * Builds the "me" tab for the logged-in user: avatar, name, verification badge and rating,
 * signature, score, balance, a duty on/off switch and entry rows that open other screens. Each
 * reload goes through loadUserInfo. With no cached user it draws a logged-out placeholder.
 * Otherwise it fetches the profile, caches it in UserManager and passes it to setUpView, then
 * fires three follow-up requests (verification, work status, money sum) that read the uid from
 * that cache. Local broadcasts, the handler handed to MainActivity and the tab becoming visible
 * all trigger the same reload.
 */
package com.pelvenor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPBaseFragment;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.ChargeDetailActivity;
import com.pelvenor.app.activity.GotMoneyActivity;
import com.pelvenor.app.activity.LoginActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.MyEnrolled;
import com.pelvenor.app.activity.MyIdentifyActivity;
import com.pelvenor.app.activity.MyInterestList;
import com.pelvenor.app.activity.MyPublishListActivity;
import com.pelvenor.app.activity.OrderListCustomerActivity;
import com.pelvenor.app.activity.OrderListShopActivity;
import com.pelvenor.app.activity.SettingActivity;
import com.pelvenor.app.activity.ShopManageActivity;
import com.pelvenor.app.adapter.DreamShowListAdapter;
import com.pelvenor.app.adapter.MyActivityListAdapter;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.DreamShowEntity;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetUserInfoRequest;
import com.pelvenor.app.network.api.GotMoneySumRequest;
import com.pelvenor.app.network.api.VertifyStatusRequest;
import com.pelvenor.app.network.api.WorkStatusRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends PPBaseFragment implements AbsListView.OnScrollListener {
	private View view;
	private TextView tv_username, tv_shop_identify, tv_score, tv_signature, tv_fragment_me_pb, tv_fragment_me_finance,tv_working_status;
	private ImageView iv_header_img,iv_shop_identify;
	private Button btn_setting;
	private Context mContext;
	private RelativeLayout rl_fragment_me_finance, rl_fragment_me_pb, rl_setting;
	private LinearLayout ll_identify, ll_customer_order, ll_shop_publish, ll_shop_order, ll_customer_interested,
			ll_customer_enroll, ll_customer_task, ll_shop_credit, ll_shop_manage;
	/**
	 * Last work status confirmed by the server, written by getWorkingStatus and setWorkStatus; 0
	 * means off duty and any other value means on duty.
	 */
	private int workingStatus=0;
	
	private CheckBox cb_working_status;
	private RatingBar ratingBar;
	/**
	 * Money format with exactly two decimals and no grouping, so 1234.5 becomes "1234.50" and 0
	 * becomes "0.00".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00"); 
	// ImageLoader
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defaultavatarmale) // empty
																															// uri
				.showImageOnFail(R.drawable.defaultavatarmale) // load
																																// fail
				.cacheOnDisk(false).build();
	
	private DreamShowListAdapter myDreamAdapter;
	private MyActivityListAdapter myActAdapter;
	private ArrayList<DreamShowEntity> my_dreams = new ArrayList<DreamShowEntity>();
	private ArrayList<ActivityEntity> aList = new ArrayList<ActivityEntity>();
	private RelativeLayout[] selectView = new RelativeLayout[6];
	/**
	 * Verification flags from checkVertify, kept in fields so the shop-credit click listener reads
	 * the latest values when it is tapped, not the values from when it was installed.
	 */
	private int personVertify,storeVertify;
	// 本视图注册的两个广播接收器，视图销毁时注销
	private BroadcastReceiver chargeReceiver, userReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so layout params from a container are not
		// applied to its root.
		view = inflater.inflate(R.layout.me_fragment, null);
		
		// initView must run before loadUserInfo, because loadUserInfo and setUpView write into the
		// views that initView looks up.
		initView(inflater);
		// init mine info
		loadUserInfo();
		return view;
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the first attached activity is kept as the context for intents, toasts and
		// resources.
		if (mContext == null) {
			this.mContext = activity;
		}
		((MainActivity) activity).meHandler(myHandler);
	}

	
	/**
	 * Opens the share sheet for the invite page, with the current uid put into the title, page and
	 * site links. It dereferences the cached user info, so callers must only invoke it while
	 * logged in, as the invite row's listener does. An empty image source falls back to a
	 * uid-based avatar link, the same rule setUpView uses for the header image.
	 */
	public static void showShare(Activity activity) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("新芽-邀请好友");
		oks.setTitleUrl("http://api.sprout.example/v3/page/invite.jsp?uid="+UserManager.getInstance().getUserInfo().getUid());
		oks.setText("我在新芽里很厉害哦~，来看看吧");
		oks.setUrl("http://api.sprout.example/v3/page/invite.jsp?uid="+UserManager.getInstance().getUserInfo().getUid());
		oks.setComment("新芽——给生活加点糖！");
		oks.setSite(activity.getString(R.string.app_name));
		oks.setSiteUrl("http://api.sprout.example/v3/page/invite.jsp?uid="+UserManager.getInstance().getUserInfo().getUid());
		if ("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
			oks.setImageUrl("http://api.sprout.example/v3/api?protocol=10008&a="
					+ UserManager.getInstance().getUserInfo().getUid());
		} else {
			oks.setImageUrl(UserManager.getInstance().getUserInfo().getImgsrc());
		}
		oks.show(activity);
	}

	private void initView(final LayoutInflater inflater) {
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_shop_identify = (TextView) view.findViewById(R.id.tv_shop_identify);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		ratingBar=(RatingBar)view.findViewById(R.id.ll_worker_score);
		tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		tv_fragment_me_pb = (TextView) view.findViewById(R.id.tv_fragment_me_pb);
		tv_fragment_me_finance = (TextView) view.findViewById(R.id.tv_fragment_me_finance);
		tv_working_status=(TextView)view.findViewById(R.id.tv_working_status);
		ll_identify = (LinearLayout) view.findViewById(R.id.ll_identify);
		
		iv_header_img = (ImageView) view.findViewById(R.id.iv_header_img);
		iv_shop_identify=(ImageView)view.findViewById(R.id.iv_shop_identify);
		btn_setting = (Button) view.findViewById(R.id.btn_setting);
		
		rl_fragment_me_pb = (RelativeLayout) view.findViewById(R.id.rl_fragment_me_pb);
		rl_fragment_me_finance = (RelativeLayout) view.findViewById(R.id.rl_fragment_me_finance);
		rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
		ll_customer_order = (LinearLayout) view.findViewById(R.id.ll_customer_order);
		ll_customer_interested = (LinearLayout) view.findViewById(R.id.ll_customer_interested);
		ll_customer_enroll = (LinearLayout) view.findViewById(R.id.ll_customer_enroll);
		ll_customer_task = (LinearLayout) view.findViewById(R.id.ll_customer_task);
		
		ll_shop_publish = (LinearLayout) view.findViewById(R.id.ll_shop_publish);
		ll_shop_order = (LinearLayout) view.findViewById(R.id.ll_shop_order);
		ll_shop_credit = (LinearLayout) view.findViewById(R.id.ll_shop_credit);
		ll_shop_manage = (LinearLayout) view.findViewById(R.id.ll_shop_manage);
		cb_working_status=(CheckBox)view.findViewById(R.id.cb_working_status);
		// Tapping the name only does something while logged out; it opens the login screen, since
		// the name then reads as a login prompt.
		tv_username.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!UserManager.getInstance().isLogin())
					startActivity(new Intent(mContext, LoginActivity.class));
			}
		});
		// The invite entry shares the invite link (the share needs the uid, so logged out it leads to the login).
		view.findViewById(R.id.ll_me_invite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin())
					showShare(getActivity());
				else
					startActivity(new Intent(mContext, LoginActivity.class));
			}
		});
		LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
		// Both receivers just reload the profile: one on a completed charge, so balance and score
		// refresh, and one on a user change. They are stored in fields so onDestroyView can
		// unregister them. Because each onCreateView registers a new pair, the two calls stay
		// balanced.
		localBroadcastManager.registerReceiver(chargeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadUserInfo();
				
			}
		}, new IntentFilter("pp.charge.success"));
		localBroadcastManager.registerReceiver(userReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadUserInfo();
				
			}
		}, new IntentFilter("pp.user.change"));
	}

	@SuppressLint("NewApi") 
	private void setUpView(final UserEntity bean) {
		// An empty image source loads a uid-based avatar link instead. A failed or empty-uri load
		// shows the default avatar set in options.
		if ("".equals(bean.getImgsrc())) {
			ImageLoader.getInstance().displayImage(
					"http://api.sprout.example/v3/api?protocol=10008&a=" + bean.getUid(), iv_header_img,
					options);
		} else {
			ImageLoader.getInstance().displayImage(bean.getImgsrc(), iv_header_img, options);
		}
		tv_username.setText(bean.getUsername());
		ll_identify.setVisibility(View.VISIBLE);
		view.findViewById(R.id.ll_rating).setVisibility(View.VISIBLE);
		// Store verification wins over personal verification. A user with both flags set shows the
		// store label, the store rating and the shop badge. With neither flag set, the badge row
		// and the rating row are hidden.
		if (bean.getStoreStatus() == 1) {
			tv_shop_identify.setText("店铺认证");
			tv_score.setText(bean.getStoreEvalWeight()+"");
			ratingBar.setRating(bean.getStoreEvalWeight());
			iv_shop_identify.setVisibility(View.VISIBLE);
		} else if (bean.getPersonStatus() == 1) {
			tv_shop_identify.setText("实名认证");
			tv_score.setText(bean.getEvalWeight() + "");
			ratingBar.setRating(bean.getEvalWeight());
		} else {
			ll_identify.setVisibility(View.GONE);
			view.findViewById(R.id.ll_rating).setVisibility(View.GONE);
		}
		// A null or whitespace-only signature gets the placeholder text, so "  " shows the same as
		// no signature at all.
		if(bean.getSignature()!=null&&!bean.getSignature().trim().equals(""))
			tv_signature.setText(bean.getSignature()+"");
		else
			tv_signature.setText("没有留下任何文字");
		
		tv_fragment_me_pb.setText(bean.getScore()+"");
		// Listeners are set again on every call, replacing the previous ones. The logged-out
		// placeholder also installs them, and each checks login at tap time, sending a logged-out
		// user to the login screen.
		rl_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					startActivity(new Intent(mContext, SettingActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		rl_fragment_me_pb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					startActivity(new Intent(mContext, ChargeDetailActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		rl_fragment_me_finance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					startActivity(new Intent(mContext, GotMoneyActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		ll_customer_order.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi") @Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					// 用户
					startActivity(OrderListCustomerActivity.getIntent2Me(mContext, 1));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		ll_customer_interested.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					// 用户
					startActivity(new Intent(mContext,MyInterestList.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		ll_customer_enroll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// 用户
					startActivity(new Intent(mContext,MyEnrolled.class));
			}
		});
		ll_customer_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
				Toast.makeText(mContext, "任务中心调整中", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		
		
		ll_shop_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					startActivity(new Intent(mContext,MyPublishListActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		ll_shop_order.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi") @Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					startActivity(OrderListShopActivity.getIntent2Me(mContext, 2));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		ll_shop_manage.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi") @Override
			public void onClick(View arg0) {
				if (UserManager.getInstance().isLogin()) {
					startActivity(ShopManageActivity.getIntent2Me(mContext, UserManager.getInstance().getUserInfo().getUid()));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
	    // workStatus -1 marks an account without a duty switch. Its divider and switch area are
	    // hidden, and the info header uses the first string resource. Any other value shows the
	    // switch and the second string.
	    if(bean.getWorkStatus()==-1){
	    	view.findViewById(R.id.working_divider).setVisibility(View.GONE);
	    	view.findViewById(R.id.working_area).setVisibility(View.GONE);
	    	((TextView)view.findViewById(R.id.me_info)).setText(mContext.getResources().getString(R.string.mefragment_v0));
	    }else{
	    	view.findViewById(R.id.working_divider).setVisibility(View.VISIBLE);
	    	view.findViewById(R.id.working_area).setVisibility(View.VISIBLE);
	    	((TextView)view.findViewById(R.id.me_info)).setText(mContext.getResources().getString(R.string.mefragment_v1));
	    }
	    // Every check change, whether from a tap or from setChecked in getWorkingStatus, goes to
	    // setWorkStatus as 1 when checked and 0 when not.
	    cb_working_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					setWorkStatus(1);
				}else{
					setWorkStatus(0);
				}
				
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in initView; without it the anonymous receivers would keep a
		// reference to this fragment and reload detached views.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chargeReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userReceiver);
		super.onDestroyView();
	}

	/**
	 * Switching back to this tab refetches the profile so balance and statuses are current.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadUserInfo();
		}
	}

	private void loadUserInfo() {
		
		// With no cached user there is nothing to request, so the view is filled locally.
		if (UserManager.getInstance().getUserInfo() == null) {
			
			// setUpView installs the entries' listeners, which lead to the login while logged out
			// (workStatus -1: no duty switch, the personal account header).
			UserEntity nobody = new UserEntity();
			// setUpView runs first to install the click listeners and hide the duty switch. The
			// lines after it then overwrite what it drew with logged-out values, so their order
			// after setUpView matters.
			nobody.setWorkStatus(-1);
			setUpView(nobody);
			iv_header_img.setImageResource(R.drawable.defaultavatarmale);
			tv_username.setText("点击登录");
			ll_identify.setVisibility(View.GONE);
			view.findViewById(R.id.ll_rating).setVisibility(View.GONE);
			tv_signature.setText("没有留下任何文字");
			tv_fragment_me_pb.setText("--");
			tv_fragment_me_finance.setText("--");
			ll_shop_publish.setVisibility(View.GONE);
			ll_shop_order.setVisibility(View.GONE);
			ll_shop_manage.setVisibility(View.GONE);
			// Only the two placeholders stand in the shop rows, since publish, order and manage
			// are hidden while logged out.
			view.findViewById(R.id.my_place1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.my_place2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.working_divider).setVisibility(View.GONE);
	    	view.findViewById(R.id.working_area).setVisibility(View.GONE);
			
		} else {
			// The dialog is dismissed when the profile response arrives; myFinance dismisses again
			// when its own response arrives.
			showProgressDialog();
			GetUserInfoRequest request = new GetUserInfoRequest(UserManager.getInstance().getUserInfo().getUid()+"",
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							dissmissProgressDialog();
							
							if (response != null) {
								try {
									// The whole response object is deserialized as the user
									// entity, so its profile fields sit at the top level next to
									// "result". A result other than 1 leaves the view and cache as
									// they were.
									if (response.getInt("result") == 1) {
										Gson gson = new Gson();
										Type type = new TypeToken<UserEntity>() {
										}.getType();
										UserEntity bean = gson.fromJson(response.toString(), type);
										// The cache is updated before the follow-up calls because
										// checkVertify, getWorkingStatus and myFinance all read
										// the uid from UserManager.
										UserManager.getInstance().setUserInfo(bean);
										setUpView(bean);
										
										checkVertify();
										getWorkingStatus();
										myFinance();
									} 
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
			apiQueue.add(request);
		}
	}
	

	/**
	 * The scroll-listener methods are empty; nothing in this class reacts to scrolling.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	/**
	 * Fetches the money sum for the cached uid and shows it with two decimals. A result other than
	 * 1 leaves the previous text, such as "--", in place.
	 */
	private void myFinance(){
		GotMoneySumRequest request=new GotMoneySumRequest(UserManager.getInstance().getUserInfo().getUid()+"", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dissmissProgressDialog();
				try {
					// A missing "result" or "money" key throws JSONException, which is only
					// printed, so the label keeps its old value.
					if (response.getInt("result") == 1) {
					double money=response.getDouble("money");
					
					tv_fragment_me_finance.setText(""+df.format(money));
						
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiQueue.add(request);
	}
	/**
	 * 检查认证状态
	 */
	public void checkVertify() {
		// Fetches both verification flags and decides which shop rows appear. It also installs the
		// shop-credit listener, which passes the stored flags to the identity screen. A result
		// other than 1 shows the server's message and leaves the rows and listener unchanged.
		VertifyStatusRequest vq = new VertifyStatusRequest(
				UserManager.getInstance().getUserInfo().getUid(),new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(
							JSONObject jo) {
						try {
							if(jo.getInt("result")==1){
								personVertify=jo.getInt("personStatus");
								storeVertify=jo.getInt("storeStatus");
								ll_shop_credit.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (UserManager.getInstance().isLogin()) {
											startActivity(MyIdentifyActivity.getIntent2Me(mContext, storeVertify,personVertify));
										}  else {
											startActivity(new Intent(mContext, LoginActivity.class));
										}
										
									}
								});
								
								// With store verification, publish, order and manage are shown and
								// both placeholders are hidden. Without it, manage is hidden and
								// my_place1 takes its place, while publish and order stay visible.
								if(storeVertify==1){
									
									//店家
									 ll_shop_publish.setVisibility(View.VISIBLE);
									 ll_shop_order.setVisibility(View.VISIBLE);
									 ll_shop_manage.setVisibility(View.VISIBLE);
									 view.findViewById(R.id.my_place1).setVisibility(View.GONE);
									 view.findViewById(R.id.my_place2).setVisibility(View.GONE);
								}else{
									//客户
									 ll_shop_publish.setVisibility(View.VISIBLE);
									 ll_shop_order.setVisibility(View.VISIBLE);
									 ll_shop_manage.setVisibility(View.GONE);
									 view.findViewById(R.id.my_place1).setVisibility(View.VISIBLE);
									 view.findViewById(R.id.my_place2).setVisibility(View.GONE);
								}
									

								
							}else{
								Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		apiQueue.add(vq);
	}
	/**
	 * 获取工作中状态
	 */
	private void getWorkingStatus(){
		// Reads the duty flag from the server and mirrors it in the checkbox: 0 unchecks it, any
		// other value such as 1 or 2 checks it.
		WorkStatusRequest wRequest=new WorkStatusRequest(UserManager.getInstance().getUserInfo().getUid(),new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				try {
					if(jo.getInt("result")==1){
						workingStatus=jo.getInt("workStatus");
						if(workingStatus==0){
							cb_working_status.setChecked(false);
							
						}else{
							cb_working_status.setChecked(true);
						}
					}else{
						Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiQueue.add(wRequest);
		
	}
	/**
	 * Sends the new duty state for the cached uid. Only after a successful result are the field,
	 * the cached user entity and the status label updated, with 1 shown as on duty and anything
	 * else as off duty. A failed result shows the server message.
	 */
	private void setWorkStatus(final int status){
		showProgressDialog();
		final WorkStatusRequest wRequest=new WorkStatusRequest(UserManager.getInstance().getUserInfo().getUid(),status,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				try {
					// The dialog is dismissed before parsing, so a JSON error in this response
					// still closes it.
					dissmissProgressDialog();
					if(jo.getInt("result")==1){
						workingStatus=status;
						UserManager.getInstance().getUserInfo().setWorkStatus(status);
						if(workingStatus==1){
							Toast.makeText(mContext, "上班中", Toast.LENGTH_LONG).show();
							tv_working_status.setText("上班中");
						}else{
							Toast.makeText(mContext, "下班中", Toast.LENGTH_LONG).show();
							tv_working_status.setText("下班中");
						}
					}else{
						Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiQueue.add(wRequest);
	}
	/**
	 * Handler given to MainActivity in onAttach. It ignores the message content and always reloads
	 * the profile, and it runs on the looper of the thread that built the fragment.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadUserInfo();
		};
	};
}
