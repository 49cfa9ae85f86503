/*
 * Shows one activity's detail and lets the user collect it, enroll with a statement, or open the
 * comments, enroll list, payment and red-packet screens. onCreate finds acid, wires every button
 * to onClick and calls loadDetail. The detail callback fills acEntity, enrollcount and ownerName,
 * which the click handlers read later. Buttons that need acEntity do nothing until the detail has
 * loaded. Buttons that need a login open LoginActivity instead.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.manager.AgreeManager;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ActivityDetailRequest;
import com.pelvenor.app.network.api.ActivityEnrollRequest;
import com.pelvenor.app.util.DateUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 活动详情：横幅、标题、时间、地点和距离、费用、已报名人数、说明、发布者；
 * 收藏、带报名声明报名、评论、报名列表、付费报名和红包
 */
public class OngoingAcDetail extends PPBaseActivity implements View.OnClickListener {

	private int acid;
	private ActivityEntity acEntity;
	/**
	 * Comes from the detail response. A successful enroll response replaces it.
	 */
	private int enrollcount;
	private TextView tv_places;
	private TextView btn_collect;
	private TextView btn_enroll;
	private EditText et_statement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ongoing_ac_detail);
		// MapFragment、EventFragment、MyActivityListAdapter 传 "activityID"，MyInterestList、MyPublishListActivity、SearchEventActivity 传 "acid"
		acid = getIntent().getIntExtra("activityID", getIntent().getIntExtra("acid", 0));
		// When both extras are present, "activityID" wins; when neither is, acid is 0.
		tv_places = (TextView) findViewById(R.id.tv_places);
		btn_collect = (TextView) findViewById(R.id.btn_collect);
		btn_enroll = (TextView) findViewById(R.id.btn_enroll);
		et_statement = (EditText) findViewById(R.id.et_statement);
		for (int id : new int[] { R.id.btn_back, R.id.btn_collect, R.id.btn_enroll, R.id.btn_comments, R.id.btn_enroll_list, R.id.btn_pay, R.id.btn_red_packet }) {
			findViewById(id).setOnClickListener(this);
		}
		loadDetail();
	}

	/**
	 * Publisher name from the detail response, passed to the red-packet list. It stays empty until
	 * the detail loads.
	 */
	private String ownerName = "";

	/**
	 * Sends 0 as the user id when nobody is logged in, so guests can still request the detail.
	 */
	private int uid() {
		return UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserInfo().getUid() : 0;
	}

	private void loadDetail() {
		showProgressDialog();
		ActivityDetailRequest request = new ActivityDetailRequest(acid, uid(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dissmissProgressDialog();
				// On failure acEntity stays null, which keeps the pay, red-packet, collect and
				// enroll buttons inert.
				if (response.optInt("result") != 1) {
					Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_SHORT).show();
					return;
				}
				acEntity = new Gson().fromJson(response.toString(), ActivityEntity.class);
				enrollcount = response.optInt("enrollcount");
				showDetail(response);
				// When "enrolled" is not 1, the button keeps its layout text.
				if (response.optInt("enrolled") == 1) {
					btn_enroll.setText("已报名");
				}
			}
		});
		request.setTag(TAG);
		apiQueue.add(request);
	}

	/**
	 * Only the first image becomes the banner. Begin and end times are numeric strings, parsed as
	 * double and rounded to long before formatting; a non-numeric time throws.
	 */
	private void showDetail(JSONObject response) {
		if (acEntity.getImgs() != null && acEntity.getImgs().size() > 0) {
			ImageLoader.getInstance().displayImage(acEntity.getImgs().get(0).getImg(), (ImageView) findViewById(R.id.iv_banner));
		}
		((TextView) findViewById(R.id.tv_title)).setText(acEntity.getAcname());
		((TextView) findViewById(R.id.tv_time)).setText(DateUtils.getDateToShortString(Math.round(Double.parseDouble(acEntity.getActivebegintime())))
				+ " - " + DateUtils.getDateToShortString(Math.round(Double.parseDouble(acEntity.getActiveendtime()))));
		// Equal first and second address parts are written once. Otherwise they are joined with no
		// separator, and the third part is always appended.
		String place = acEntity.getAddress1().equals(acEntity.getAddress2()) ? acEntity.getAddress1() : acEntity.getAddress1() + acEntity.getAddress2();
		((TextView) findViewById(R.id.tv_place)).setText(place + acEntity.getAddress3());
		TextView tv_distance = (TextView) findViewById(R.id.tv_distance);
		// MainActivity.alocation is the static current location; without it the distance shows
		// 定位失败.
		if (MainActivity.alocation == null) {
			tv_distance.setText("定位失败");
		} else {
			// Straight-line distance in metres divided by 1000. For example, 1234.5 m becomes
			// 1.2345 and is shown as "1.23km".
			float distance = AMapUtils.calculateLineDistance(MainActivity.alocation, new LatLng(Double.parseDouble(acEntity.getLatitude()),
					Double.parseDouble(acEntity.getLongitude()))) / 1000;
			tv_distance.setText(new DecimalFormat("#0.00").format(distance) + "km");
		}
		String rmb = getResources().getString(R.string.rmb);
		// paycat 1 shows free and paycat 2 shows the rmb sign plus the price. Any other paycat
		// shows AA, plus the price when it is non-zero: for example, price 50 gives "AA" + rmb +
		// "50".
		String pay = acEntity.getPaycat() == 1 ? "免费" : acEntity.getPaycat() == 2 ? rmb + acEntity.getPrice()
				: acEntity.getPrice() == 0 ? "AA" : "AA" + rmb + acEntity.getPrice();
		((TextView) findViewById(R.id.tv_pay)).setText(pay);
		showPlaces();
		((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(response.optString("description")));
		ownerName = response.optString("username");
		((TextView) findViewById(R.id.tv_owner)).setText("发布者：" + ownerName);
		showCollected();
	}

	private void showPlaces() {
		// An experiencecount of 0 means no cap ("已报名5人（不限）"). Otherwise the count is shown against
		// the cap ("已报名5/20人").
		if (acEntity.getExperiencecount() == 0) {
			tv_places.setText("已报名" + enrollcount + "人（不限）");
		} else {
			tv_places.setText("已报名" + enrollcount + "/" + acEntity.getExperiencecount() + "人");
		}
	}

	private void showCollected() {
		// Reads the collected state from AgreeManager by acid and the "acid" key. A logged-out
		// user always sees 收藏.
		boolean collected = UserManager.getInstance().isLogin() && AgreeManager.getInstance().isAgreed(acid, "acid");
		btn_collect.setText(collected ? "已收藏" : "收藏");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_comments:
			startActivity(new Intent(mContext, CommentsNewListActivity.class).putExtra("activityID", acid));
			break;
		case R.id.btn_enroll_list:
			startActivity(new Intent(mContext, EnrollListActivity.class).putExtra("activityID", acid));
			break;
		case R.id.btn_pay:
			if (!UserManager.getInstance().isLogin()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else if (acEntity != null) {
				// The price goes to the payment screen as a double extra.
				startActivity(new Intent(mContext, PayTypeOnGoing.class).putExtra("price", (double) acEntity.getPrice())
						.putExtra("acid", acid));
			}
			break;
		case R.id.btn_red_packet:
			if (acEntity != null) {
				startActivity(RedPacketListActivity.getIntent2Me(mContext, acid, "activity", acEntity.getUid(),
						ownerName));
			}
			break;
		case R.id.btn_collect:
			if (!UserManager.getInstance().isLogin()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else if (acEntity != null) {
				// AgreeManager toggles the state and reports the new one as agree. showCollected
				// then reads it again to update the button.
				AgreeManager.getInstance().agree(acid, "acid", new AgreeManager.AgreeResultListener() {
					@Override
					public void onAgreeResult(boolean agree) {
						showCollected();
						Toast.makeText(mContext, agree ? "已收藏" : "已取消", Toast.LENGTH_SHORT).show();
					}
				}, apiQueue);
			}
			break;
		case R.id.btn_enroll:
			if (!UserManager.getInstance().isLogin()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else if (acEntity != null) {
				enroll();
			}
			break;
		}
	}

	private void enroll() {
		// The statement text is sent as typed and may be empty.
		ActivityEnrollRequest request = new ActivityEnrollRequest(uid(), acid, et_statement.getText().toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// On success the place count comes from the response, the button is marked
						// as enrolled and the statement box is cleared.
						if (response.optInt("result") == 1) {
							enrollcount = response.optInt("enrollcount");
							showPlaces();
							btn_enroll.setText("已报名");
							et_statement.setText("");
							Toast.makeText(mContext, "报名成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				});
		request.setTag(TAG);
		apiQueue.add(request);
	}
}
