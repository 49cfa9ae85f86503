/*
 * Shows one service by pid. onCreate starts two independent requests: the detail, whose callback
 * fills service and calls setView, and the comment list, which fills commentList. They may arrive
 * in either order. The owner and buy click handlers are only attached inside setView, so they
 * never run with service null.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvenor.app.Constant;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.CommentListAdapter;
import com.pelvenor.app.entity.AcCommentEntity;
import com.pelvenor.app.entity.ActivityCommentListEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.CommentListRequest;
import com.pelvenor.app.network.api.DiscoverDetailRequest;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 服务详情（extra "pid"）：图片、标题、价格和单位、地址和距离、发布者、描述，以及服务的评论；“评价”列出服务的评价。
 * 购买：已登录去确认订单，未登录先短信登录再确认
 */
public class ServiceDetailActivity extends PPBaseActivity {

	/**
	 * From the "pid" extra, 0 when absent. It is used for the detail, the comments and the
	 * evaluation list.
	 */
	private int pid;
	private ServiceEntity service;
	private ArrayList<AcCommentEntity> commentList = new ArrayList<AcCommentEntity>();
	private CommentListAdapter commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail_page);
		pid = getIntent().getIntExtra("pid", 0);
		// 评论适配器按宿主类名判断评论对象是服务（pid）
		commentAdapter = new CommentListAdapter(this, commentList, apiQueue);
		((ListView) findViewById(R.id.lv_service_comments)).setAdapter(commentAdapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_service_evaluation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only pid is needed here, so evaluations open even before the detail arrives.
				startActivity(ServiceEvaluationListActivity.getIntent2Me(mContext, pid));
			}
		});
		getDetail();
		getComments();
	}

	private void getDetail() {
		showProgressDialog();
		DiscoverDetailRequest request = new DiscoverDetailRequest(pid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dissmissProgressDialog();
				if (response.optInt("result") == 1) {
					service = new Gson().fromJson(response.toString(), ServiceEntity.class);
					setView();
				} else {
					Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_LONG).show();
				}
			}
		});
		request.setTag(TAG);
		apiQueue.add(request);
	}

	private void getComments() {
		CommentListRequest request = new CommentListRequest(pid, "pid", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// result is compared as the string "1". On success the list is replaced, not
				// appended; on failure it is left untouched.
				ActivityCommentListEntity list = new Gson().fromJson(response.toString(), ActivityCommentListEntity.class);
				if ("1".equals(list.getResult())) {
					commentList.clear();
					commentList.addAll(list.getComments());
					commentAdapter.notifyDataSetChanged();
					((TextView) findViewById(R.id.tv_comment_count)).setText("评论（" + commentList.size() + "）");
				}
			}
		});
		request.setTag(TAG);
		apiQueue.add(request);
	}

	private void setView() {
		((TextView) findViewById(R.id.tv_service_title)).setText(service.getPname());
		// A null or zero price shows 免费 and leaves the unit view unset.
		if (service.getPrice() == null || service.getPrice().floatValue() == 0) {
			((TextView) findViewById(R.id.tv_service_price)).setText("免费");
		} else {
			((TextView) findViewById(R.id.tv_service_price)).setText(getString(R.string.rmb) + service.getPrice());
			((TextView) findViewById(R.id.tv_service_unit)).setText("/" + service.getPriceUnit());
		}
		((TextView) findViewById(R.id.tv_service_addr)).setText(text(service.getAddress2()) + text(service.getAddress3())
				+ text(service.getAddressDetail()));
		TextView distance = (TextView) findViewById(R.id.tv_service_distance);
		// Default text, replaced only when a location is known and both coordinates parse.
		distance.setText("定位失败");
		if (MainActivity.alocation != null) {
			try {
				float km = AMapUtils.calculateLineDistance(MainActivity.alocation, new LatLng(
						Double.parseDouble(service.getLatitude()), Double.parseDouble(service.getLongitude()))) / 1000f;
				// Example: 2345 m becomes 2.345 km, shown as "2.3km". A missing or non-numeric
				// coordinate is caught and leaves the text empty.
				distance.setText(String.format("%.1f", km) + "km");
			} catch (Exception e) {
				distance.setText("");
			}
		}
		((TextView) findViewById(R.id.tv_owner_name)).setText(service.getUsername());
		((TextView) findViewById(R.id.tv_owner_shop)).setText(text(service.getSname()) + text(service.getJob()));
		// The avatar URL is the fixed prefix followed by the owner uid.
		ImageLoader.getInstance().displayImage(Constant.URL_GET_USERIMAGE + service.getUid(),
				(ImageView) findViewById(R.id.iv_owner_img));
		findViewById(R.id.ll_service_owner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MainPagePerson.getIntent2Me(mContext, service.getUid(), service.getUsername()));
			}
		});
		((TextView) findViewById(R.id.tv_service_desc)).setText(Html.fromHtml(text(service.getDescription())));
		findViewById(R.id.btn_service_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 2 uses sprice; otherwise price, or 0 when it is null. The value is
				// formatted to two decimals, so 12.5 becomes "12.50".
				String price = new DecimalFormat("#0.00").format(service.getStatus() == 2 ? service.getSprice()
						: service.getPrice() == null ? 0 : service.getPrice());
				if (UserManager.getInstance().isLogin()) {
					startActivity(ConfirmServiceOrder.getIntent2Me(mContext, service.getPid(), price, service));
				} else {
					// Logged-out buyers go to LoginActivitySimple with the same pid, price and
					// service, plus "confirm", instead of straight to the order screen.
					startActivity(LoginActivitySimple.getIntent2Me(mContext, service.getPid(), price, service, "confirm"));
				}
			}
		});

		LinearLayout images = (LinearLayout) findViewById(R.id.ll_service_imgs);
		// Cleared first so that calling setView again does not duplicate the thumbnails.
		images.removeAllViews();
		// Every thumbnail's listener shares this one array, so the pager always gets the full
		// list.
		final String[] urls = service.getImgs() == null ? new String[0] : service.getImgs().toArray(new String[0]);
		images.setVisibility(urls.length == 0 ? View.GONE : View.VISIBLE);
		// 100dp in pixels: at density 2 that is a 200px square with a 10px right margin (size /
		// 20).
		int size = (int) (100 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < urls.length; i++) {
			// A final copy of i, so each listener keeps its own thumbnail's index.
			final int index = i;
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 20;
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackgroundResource(R.color.lightgray);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					startActivity(intent);
				}
			});
			images.addView(iv);
			ImageLoader.getInstance().displayImage(urls[i], iv);
		}
	}

	/**
	 * Turns null into "", so concatenated fields never show the word "null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
