/*
 * Shows the comments on one item. The intent carries the item's numeric id and an idType for
 * CommentListRequest, plus an optional header title and, when opened from a show, the show's
 * author and text. onCreate reads the extras and installs a CommentListAdapter whose rows are not
 * clickable, then fetches once. The Gson-parsed response replaces the list and toggles the
 * empty-state text.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.CommentListAdapter;
import com.pelvenor.app.entity.AcCommentEntity;
import com.pelvenor.app.entity.ActivityCommentListEntity;
import com.pelvenor.app.entity.DreamShowEntity;
import com.pelvenor.app.network.api.CommentListRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 评论详情：一个对象（idType 为 pid 服务、acid 活动、dreamid 秀）的评论和每条评论的回复；
 * 从秀打开时上面显示秀的作者和内容
 */
public class CommentDetailActivity extends PPBaseActivity {

	private int id;
	private String idType;
	private ArrayList<AcCommentEntity> commentList = new ArrayList<AcCommentEntity>();
	private CommentListAdapter commentAdapter;

	/**
	 * Basic intent with only the id and idType extras; onCreate reads id with a default of 0 when
	 * it is missing.
	 */
	public static Intent getIntent2Me(Context context, int id, String idType) {
		Intent intent = new Intent(context, CommentDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("idType", idType);
		return intent;
	}

	/**
	 * Adds the header title and the show's author and title; onCreate shows the show block only
	 * when show_title is present, so this overload is what makes the block appear.
	 */
	public static Intent getIntent2Me(Context context, int dreamid, String idType, String title, DreamShowEntity entity) {
		Intent intent = getIntent2Me(context, dreamid, idType);
		intent.putExtra("title", title);
		intent.putExtra("show_username", entity.getUsername());
		intent.putExtra("show_title", entity.getTitle());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		id = getIntent().getIntExtra("id", 0);
		idType = getIntent().getStringExtra("idType");
		if (getIntent().hasExtra("title")) {
			((TextView) findViewById(R.id.tv_header_title)).setText(getIntent().getStringExtra("title"));
		}
		if (getIntent().hasExtra("show_title")) {
			findViewById(R.id.ll_show).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_show_username)).setText(getIntent().getStringExtra("show_username"));
			((TextView) findViewById(R.id.tv_show_title)).setText(getIntent().getStringExtra("show_title"));
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 这里已是详情页：评论行不再打开详情，头像仍打开用户名片
		commentAdapter = new CommentListAdapter(this, commentList, apiQueue) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Runs after super.getView on every bind, so any row click listener the base
				// adapter sets, on new or recycled rows, is removed.
				row.setOnClickListener(null);
				row.setClickable(false);
				return row;
			}
		};
		((ListView) findViewById(R.id.lv_comment_detail)).setAdapter(commentAdapter);
		getComments();
	}

	private void getComments() {
		CommentListRequest request = new CommentListRequest(id, idType, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ActivityCommentListEntity list = new Gson().fromJson(response.toString(), ActivityCommentListEntity.class);
				// Only a result of "1" updates the screen; any other result leaves the previous
				// list and empty-state text unchanged.
				if ("1".equals(list.getResult())) {
					commentList.clear();
					commentList.addAll(list.getComments());
					commentAdapter.notifyDataSetChanged();
					// An empty comment list shows the no-comment text; otherwise that text is
					// hidden.
					findViewById(R.id.tv_no_comment).setVisibility(commentList.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
		request.setTag(TAG);
		apiQueue.add(request);
	}
}
