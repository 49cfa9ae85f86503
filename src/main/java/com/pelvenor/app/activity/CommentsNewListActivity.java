/*
 * Shows the comments for one activity id and records which user a reply is aimed at. onCreate
 * reads acid from the intent, binds the views, attaches CommentListAdapter over acCommentList and
 * posts message 0. On message 0, handlerOngoingAcCommentListRequest sends CommentListRequest; when
 * the result is "1", the list is replaced in place and message 1 makes the adapter redraw. Reply
 * callbacks store username and userid and set the input hint to "回复" plus the name.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.CommentListAdapter;
import com.pelvenor.app.entity.AcCommentEntity;
import com.pelvenor.app.entity.ActivityCommentListEntity;
import com.pelvenor.app.network.api.CommentListRequest;
import com.pelvenor.app.util.NoScrollListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsNewListActivity extends PPBaseActivity implements CommentListAdapter.OnReplyClickListener {
	private CommentListAdapter commentListAdapter; //评论列表的适配器
	private ImageView btnBack; //返回按钮
	private ListView commentListView; //ListView
	private static String PAST_COMPLETE_ACTIVITY_STATEMENT = "1";
	private static String PAGENUM = "1";
	private static String OFFSET = "50";
	/**
	 * The adapter holds this same list, so it is changed only by clear and addAll, never
	 * reassigned.
	 */
	private ArrayList<AcCommentEntity> acCommentList = new ArrayList<AcCommentEntity>();
	public static EditText et_input;
	private int reply_to_uid;
	private int reply_commentid;
	private int fromid ;
	private boolean isreply;
	private Context mContext;
	private int acid;
	private Button btn_add_newc ;
	private CommentListRequest commentsListRequest;
	private String maxAcId;
	private String username; //回复的用户名
	private int userid; //回复的用户id
	private CommentListAdapter.OnReplyClickListener replyListener;
	private String replyPrefix;
	private ListView replyList ;//回复的列表
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_new_list);
		mContext = this;
		// If the extra is missing, the id defaults to 1.
		acid = getIntent().getIntExtra("activityID", 1);
		initView();
		setView();
		// Sent after setView so the adapter already exists when message 1 calls
		// notifyDataSetChanged.
		handlerOngoingAcCommentListRequest.sendEmptyMessage(0);
	}

	
//利用handler触发网络请求,
	Handler handlerOngoingAcCommentListRequest = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//What: 0
			//执行活动评论列表请求网络请求
			case 0:
					commentsListRequest = new CommentListRequest(acid
							, "acid", new Response.Listener<JSONObject>() {
		
						@Override
						public void onResponse(JSONObject response) {
							Gson gson = new Gson();
							//创建评论的实体类
							ActivityCommentListEntity acCommentListEntity  = gson.fromJson(response.toString(), ActivityCommentListEntity.class);
							// result is compared as a string; any value other than "1" leaves the
							// current comments untouched.
							if (acCommentListEntity.getResult().equals("1")) {
								acCommentList.clear();
								acCommentList.addAll(acCommentListEntity.getComments());
								// The redraw goes through message 1 rather than calling the
								// adapter directly.
								handlerOngoingAcCommentListRequest.sendEmptyMessage(1);
							}
							
						}
					});
					// The tag lets Volley's cancelAll(TAG) find this request.
					commentsListRequest.setTag(TAG);
					apiQueue.add(commentsListRequest);
				break;
			//What: 1
			//网络请求返回后刷新ui
			case 1:
				commentListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			
		};
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView(){
		// 返回按钮
		btnBack = (ImageView) findViewById(R.id.ib_left_comments_list);
		// 评论的列表
		commentListView = (ListView)findViewById(R.id.new_comments_list);
		// 添加回复的按钮
		btn_add_newc  = (Button)findViewById(R.id.btn_add_newc);
		et_input = (EditText) findViewById(R.id.et_input);
		replyList = (NoScrollListView)findViewById(R.id.comment_reply_list);
		isreply = false;//当前不是回复
	}
	
	public void setView(){
		commentListAdapter = new CommentListAdapter(mContext, acCommentList,apiQueue);
		if (commentListAdapter != null) {
			commentListView.setAdapter(commentListAdapter);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	
	/**
	 * Sets the fields and the hint directly, then posts message 0 so handlerSetEditTextHint
	 * applies the same hint again.
	 */
	public void onReply(CommentListAdapter.OnReplyClickListener listener, String Username, int Id){
		username = Username;
		userid = Id;
		if(et_input!=null){
			et_input.setHint("回复"+username);
		}else{
			Log.d("handlerSetEditTextHint:","et_input 为空");
		}
		
		Message msg = new Message();
		msg.obj = username;
		msg.what = 0;
		handlerSetEditTextHint.sendMessage(msg);
	}
	
	

	Handler handlerSetEditTextHint = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 设置(更新)输入框提示
				if(et_input!=null){
					et_input.setHint("回复"+username);				
				}else{
					Log.d("handlerSetEditTextHint:","et_input 为空");
					// When et_input is null, it is taken from a newly inflated copy of the layout,
					// so later calls find it non-null.
					LayoutInflater inflater = (LayoutInflater) CommentsNewListActivity.this.mContext
					                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					                                    //加载布局文件
					View commentsNewListView = inflater.inflate(R.layout.activity_comments_new_list, null);
					et_input = (EditText)commentsNewListView.findViewById(R.id.et_input);
					et_input.setHint("回复"+username);
				}
				break;

			default:
				break;
			}
			
		};
	};

	/**
	 * Mirrors the interface method below: it stores the reply target and updates the hint.
	 */
	CommentListAdapter.OnReplyClickListener mOnReplyClickListener = new CommentListAdapter.OnReplyClickListener() {

		@Override
		public void onReply(String tUsername, int tId) {
			username = tUsername;
			userid = tId;
			et_input.setHint("回复"+username);
		}
	};
	
	/**
	 * This is the activity's OnReplyClickListener implementation, and it relies on et_input having
	 * been bound in initView.
	 */
	@Override
	public void onReply(final String username,final int id) {
		this.username = username;
		this.userid = id;
		et_input.setHint("回复"+username);
	}

}
