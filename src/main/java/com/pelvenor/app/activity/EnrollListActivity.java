/*
 * Shows the people who posted declarations for one activity, one row each with avatar, name, text,
 * phone and an invite button. onCreate reads the activity id, binds the views and posts message 0
 * to the handler. The handler queues a StatementListRequest on apiQueue, and a successful reply is
 * parsed with Gson into acStatementList. AddEnrollList then inflates one row per entry into the
 * LinearLayout. Clicking a row's invite button marks it invited at once and sends an InviteRequest
 * whose reply only raises a toast.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.AcStatementEntity;
import com.pelvenor.app.entity.ActivityStatementListEntity;
import com.pelvenor.app.entity.InviteResultEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.InviteRequest;
import com.pelvenor.app.network.api.StatementListRequest;
import com.pelvenor.app.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class EnrollListActivity extends PPBaseActivity {
	
	/**
	 * Sent as the second argument of the statement list request, next to the activity id.
	 */
	private static String PAST_COMPLETE_ACTIVITY_STATEMENT = "1";
	private static String PAGENUM = "1";
	private static String OFFSET = "50";
	/**
	 * Taken from the "activityID" intent extra; it falls back to 1 when the extra is absent.
	 */
	private int acid;
	private ImageView btnBack;
	private TextView tv_header_title;
	/**
	 * Cleared and refilled on each successful list reply before rows are built from it.
	 */
	private ArrayList<AcStatementEntity> acStatementList = new ArrayList<AcStatementEntity>();
	private LinearLayout statementScrollView;
	private Context mContext;
	private StatementListRequest statementsListRequest;
	private String maxAcId;
	private InviteResultEntity inviteResult;
	private InviteRequest inviteRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_list);
		mContext = this;
		acid = getIntent().getIntExtra("activityID", 1);
		initView();
		setView();
		// The first request is started through handler case 0 rather than by a direct call.
		handlerOngoingAcStatementListRequest.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		btnBack = (ImageView) findViewById(R.id.ib_left_statements_list);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		statementScrollView = (LinearLayout) findViewById(R.id.statements_list);
	}

	public void setView() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * handleMessage runs on the UI thread.
	 */
	Handler handlerOngoingAcStatementListRequest = new Handler() {
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 0:{
				// The int id is turned into a string by concatenation, so 12 becomes "12".
				statementsListRequest = new StatementListRequest(acid + "",PAST_COMPLETE_ACTIVITY_STATEMENT, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						ActivityStatementListEntity acStatementListEntity = gson.fromJson(response.toString(), ActivityStatementListEntity.class);
						// Only a result of "1" fills the list; any other result leaves the screen
						// unchanged.
						if(acStatementListEntity.getResult().equals("1")){
							acStatementList.clear();
							acStatementList.addAll(acStatementListEntity.getDeclarations());
							
							// An empty declaration list builds no rows.
							if(acStatementList.size()>0){
								AddEnrollList(statementScrollView,acStatementList);
							}
							
							// Message 1 reaches case 1, which does nothing more.
							handlerOngoingAcStatementListRequest.sendEmptyMessage(1);
						}
					}
				});
				// Tagging with TAG lets apiQueue match this request by tag.
				statementsListRequest.setTag(TAG);
				apiQueue.add(statementsListRequest);
				}
				break;
			case 1:
				break;
			default:	
				break;
		}
	}
	};
	
	
	/**
	  *<p>Description:参加动态列表</p> 
	 */
	private void AddEnrollList(LinearLayout sView,final ArrayList<AcStatementEntity> sList){
		// Rows are appended to sView in list order, and existing children are not removed.
		for(final AcStatementEntity acStatementEntity : sList){

			System.out.println();
			
			// Inflated with no parent, so the row gets its layout params when addView attaches it.
			View view =	getLayoutInflater().inflate(R.layout.list_item_enroll_connection, null, false);
			CircularImageView userImage = (CircularImageView) view.findViewById(R.id.user_image);
			TextView name = (TextView) view.findViewById(R.id.tv_name);
			TextView content = (TextView) view.findViewById(R.id.tv_statement);
			TextView phone = (TextView) view.findViewById(R.id.tv_phone);
			TextView invite = (TextView) view.findViewById(R.id.btn_invite);
		
			// These options turn off disk caching and are used only for other users' avatars.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
		
			
			// A row is the user's own when logged in and the uids match as strings; for example,
			// uid 42 is compared as "42".
			if(UserManager.getInstance().isLogin() && acStatementEntity.getUid().equals(UserManager.getInstance().getUserInfo().getUid()+"")){
				
				// An empty image source falls back to the avatar endpoint keyed by the user's own
				// uid.
				if("".equals(UserManager.getInstance().getUserInfo().getImgsrc())){
					ImageLoader.getInstance().displayImage("http://api.avatar-host.example/apiV3/api.do?protocol=10008&a="+UserManager.getInstance().getUserInfo().getUid(),userImage);
				}else{
					ImageLoader.getInstance().displayImage(UserManager.getInstance().getUserInfo().getImgsrc(),userImage);
				}
			}else{
				ImageLoader.getInstance().displayImage("http://api.avatar-host.example/apiV3/api.do?protocol=10008&a="+acStatementEntity.getUid(),userImage,options);
			} 
			
			// Loaded again for other users' rows only, so that the user's own image chosen above stays.
			if(!UserManager.getInstance().isLogin() || !acStatementEntity.getUid().equals(UserManager.getInstance().getUserInfo().getUid()+""))
			ImageLoader.getInstance().displayImage("http://api.avatar-host.example/apiV3/api.do?protocol=10008&a="+acStatementEntity.getUid(),userImage,options);
			name.setText(acStatementEntity.getRealName());
			content.setText(acStatementEntity.getDeclaration());
			phone.setText(acStatementEntity.getPhone());
			//根据邀请状态设置textviewinvite的样式
			if(2 == acStatementEntity.getInviteFlag()){
				// A flag of 2 shows the row as already invited, with the same text and grey style
				// the click handler applies.
				invite.setText("已邀请");
				invite.setTextColor(getResources().getColor(R.color.gray_btn));
				invite.setBackgroundResource(R.drawable.border_btn_bg_gray);
			}
			
			userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Integer.parseInt throws NumberFormatException if the uid is not numeric.
					mContext.startActivity(MainPagePerson.getIntent2Me(mContext, Integer.parseInt(acStatementEntity.getUid()), acStatementEntity.getUsername()));
				}
			});
			
			invite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entity's flag is not changed by a click, so the next line's
					// setClickable(false) is what stops repeat invites from this row.
					if(2 != acStatementEntity.getInviteFlag()){
						System.out.println("invite");
						((TextView)v).setText("已邀请");
						((TextView)v).setTextColor(getResources().getColor(R.color.gray_btn));
						((TextView)v).setBackgroundResource(R.drawable.border_btn_bg_gray);
						v.setClickable(false);
						
						// Arguments are the invitee's uid, the activity id as a string and the
						// current user's uid.
						inviteRequest = new InviteRequest(acStatementEntity.getUid(),acStatementEntity.getAcid()+"", UserManager.getInstance().getUserInfo().getUid(), new Response.Listener<JSONObject>() {
							
							@Override
							public void onResponse(JSONObject response) {
								Gson gson = new Gson();
								inviteResult = gson.fromJson(response.toString(),InviteResultEntity.class);
									// A success toast needs both result 1 and the exact message
									// "sucess"; result 101 shows a no-permission toast, and any
									// other reply shows nothing.
									if(inviteResult.getResult() == 1 && inviteResult.getMessage().equals("sucess")){
										Toast.makeText(mContext, "邀请发送成功", 200).show();
									}else if(inviteResult.getResult() == 101){
										Toast.makeText(mContext, "没有邀请权限", 200).show();
									}
							}
						});
						inviteRequest.setTag(TAG);
						apiQueue.add(inviteRequest);
							
					}
				}
			});
			
			// Each row is attached after its listeners are set.
			sView.addView(view);
		}
	}
	
}
