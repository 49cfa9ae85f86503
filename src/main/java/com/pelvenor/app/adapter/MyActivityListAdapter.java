/*
 * Backs a list of activity entries, turning each entity into a recycled row that shows its cover
 * image, category badge, place, pay type, capacity, time range, view count and like count. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, then
 * rebinds every field on each call. Tapping the cover opens a detail screen for that activity id.
 * Tapping the like area either sends a like request through AgreeManager with the shared
 * RequestQueue or, when no user is logged in, sends the user to the login screen.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.LoginActivity;
import com.pelvenor.app.activity.OngoingAcDetail;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.manager.AgreeManager;
import com.pelvenor.app.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyActivityListAdapter extends BaseAdapter {

	/**
	 * Replaced in the constructor by the caller's own list, so addList and clearList change that
	 * same list object.
	 */
	private ArrayList<ActivityEntity> aList = new ArrayList<ActivityEntity>();
	private Context mContext;
	private Bitmap roundcoverbitmap;
	private RequestQueue queue;
	private DisplayImageOptions options;

	public MyActivityListAdapter(Context mContext,
			ArrayList<ActivityEntity> aList, RequestQueue queue) {
		this.mContext = mContext;
		this.aList = aList;
		this.queue = queue;
		options = new DisplayImageOptions.Builder()
				.build();
	}

	@Override
	public int getCount() {
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return aList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only changes the data; the caller must call notifyDataSetChanged afterwards for the list to
	 * redraw.
	 */
	public void addList(ArrayList<ActivityEntity> activityList) {
		this.aList.addAll(activityList);

	}

	public void clearList() {
		this.aList.clear();
	}

	/**
	 * Rows are recycled, so each branch below sets its view state on every call; a value left
	 * unset keeps whatever the previous item in that row showed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActivityEntity acEntity = aList.get(position);
		ViewHolder viewHolder;
		// Inflating and the findViewById lookups happen only for new rows; reused rows get their
		// cached views back from the tag.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.my_active_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ivBackground = (ImageView) convertView
					.findViewById(R.id.iv_ongoing_activity_desc);
			viewHolder.ivBackgroundCover = (ImageView) convertView
					.findViewById(R.id.iv_ongoing_activity_desc_cover);
			viewHolder.ivAcCat = (ImageView) convertView
					.findViewById(R.id.iv_ongoing_activity_accat);
			viewHolder.tvAcAddress = (TextView) convertView
					.findViewById(R.id.tv_ongoing_position);
			viewHolder.tvAcPayType = (TextView) convertView
					.findViewById(R.id.tv_ongoing_paytype);
			viewHolder.tvAcAllowed = (TextView) convertView
					.findViewById(R.id.tv_ongoing_allowed);
			viewHolder.tvViewCount = (TextView) convertView
					.findViewById(R.id.tv_viewcount);
			viewHolder.tvAcName = (TextView) convertView
					.findViewById(R.id.tv_activity_name);
			viewHolder.tvAcTimeBegin = (TextView) convertView
					.findViewById(R.id.tv_activity_time_begin);
			viewHolder.tvAcTimeEnd = (TextView) convertView
					.findViewById(R.id.tv_activity_time_end);
			viewHolder.tvAgreecount = (TextView) convertView
					.findViewById(R.id.tv_praise_num);
			viewHolder.RL_acticity_praise = convertView
					.findViewById(R.id.RL_acticity_praise);
			viewHolder.iv_acticity_praise = (ImageView) convertView
					.findViewById(R.id.iv_acticity_praise);
			viewHolder.statusIm= (ImageView) convertView.findViewById(R.id.status_finished);
			viewHolder.statusOverIm= (ImageView) convertView.findViewById(R.id.status_finished_cover);
			viewHolder.propertyIm= (ImageView) convertView.findViewById(R.id.propertsFlag);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The like icon counts as filled only for a logged-in user whom AgreeManager records as
		// having liked this activity id.
		if (UserManager.getInstance().isLogin()) {
			if (AgreeManager.getInstance().isAgreed(acEntity.getAcid(), "acid")) {
				viewHolder.iv_acticity_praise
						.setImageResource(R.drawable.activity_praise);
			} else {
				viewHolder.iv_acticity_praise
						.setImageResource(R.drawable.ac_ongoing_list_interested);
			}
		} else {
			viewHolder.iv_acticity_praise
					.setImageResource(R.drawable.ac_ongoing_list_interested);
		}
		// Status 4 shows both finished overlays; any other status hides them, which clears
		// overlays left by a recycled row.
		if (acEntity.getStatus() == 4) {
			viewHolder.statusIm.setVisibility(View.VISIBLE);
			viewHolder.statusOverIm.setVisibility(View.VISIBLE);
		}else{
			viewHolder.statusIm.setVisibility(View.GONE);
			viewHolder.statusOverIm.setVisibility(View.GONE);		
			}
		
		// Property values other than 1, 2 or 3 set no icon, so the row keeps its previous icon.
		if (acEntity.getProperty() == 1) {
			viewHolder.propertyIm.setImageResource(R.drawable.newme_published);
		}else if(acEntity.getProperty() == 2){
			viewHolder.propertyIm.setImageResource(R.drawable.newme_applied);
		}else if(acEntity.getProperty() == 3){
			viewHolder.propertyIm.setImageResource(R.drawable.newme_collect);
		}
		
		// Clears the recycled picture so the old cover is not shown while the new one loads. The
		// next line reads the first image, so each entity needs at least one image or get(0)
		// throws.
		viewHolder.ivBackground.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(acEntity.getImgs().get(0).getImg(), viewHolder.ivBackground);
		viewHolder.ivBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("activityID", acEntity.getAcid());
				intent.setClass(mContext, OngoingAcDetail.class);
				mContext.startActivity(intent);
			}
		});
		
		setActivityCatalogImg(acEntity.getCatid());
		// Category ids 1 to 7 each pick a badge drawable; other ids leave the badge unchanged.
		switch (acEntity.getCatid()) {
		case 1:
			viewHolder.ivAcCat
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.ongoing_ac_homecell_shop));
			break;
		case 2:
			viewHolder.ivAcCat
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.ongoing_ac_homecell_sports));
			break;
		case 3:
			viewHolder.ivAcCat
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.ongoing_ac_homecell_tour));
			break;
		case 4:
			viewHolder.ivAcCat
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.ongoing_ac_homecell_meeting));
			break;
		case 5:
			viewHolder.ivAcCat
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.ongoing_ac_homecell_diy));
			break;
		case 6:
			viewHolder.ivAcCat
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.ongoing_ac_homecell_venture));
			break;
		case 7:
			viewHolder.ivAcCat
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.ongoing_ac_homecell_campusparty));
			break;
		default:
			break;
		}

		viewHolder.tvAcName.setText(acEntity.getAcname());
		viewHolder.tvViewCount.setText(acEntity.getReadcount() + "");
		// Joins the second and third address parts with a dash and ends with a middle dot that
		// separates it from the pay-type text.
		viewHolder.tvAcAddress.setText(acEntity.getAddress2() + "-"
				+ acEntity.getAddress3() + "·");
		// Pay category 1, 2 or 3 picks a label; other values leave the earlier text.
		if (acEntity.getPaycat() == 1) {
			viewHolder.tvAcPayType.setText("免费");
		} else if (acEntity.getPaycat() == 2) {
			viewHolder.tvAcPayType.setText("收费");
		} else if (acEntity.getPaycat() == 3) {
			viewHolder.tvAcPayType.setText("AA");
		}

		// An experience count of zero shows the unlimited label; otherwise it shows the count with
		// a person suffix, for example 12 gives "·12人".
		if (acEntity.getExperiencecount() == 0) {
			viewHolder.tvAcAllowed.setText("·不限");
		} else {
			viewHolder.tvAcAllowed.setText("·"
					+ acEntity.getExperiencecount() + "人");
		}

		// The times arrive as strings of seconds, so they are parsed and scaled to milliseconds;
		// for example "1500" becomes 1500000 ms. A null or non-numeric string makes parseLong
		// throw.
		long timeBegin = Long.parseLong(acEntity.getActivebegintime()) * 1000L;
		long timeEnd = Long.parseLong(acEntity.getActiveendtime()) * 1000L;
		viewHolder.tvAcTimeBegin.setText(DateFormat.format("MM.dd kk:mm",
				timeBegin));
		viewHolder.tvAcTimeEnd.setText(DateFormat.format("MM.dd kk:mm", timeEnd));

		viewHolder.tvAgreecount.setText(acEntity.getAgreecount() + "");

		// The listener keeps the final acEntity, so its count changes reach the same object that
		// the list holds.
		viewHolder.RL_acticity_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isLogin()) {
					// Both branches call agree. The listener's flag is read as the new like state,
					// so only the change that matches the branch adjusts the count by one.
					// notifyDataSetChanged then reruns getView, which reads AgreeManager again for
					// the icon.
					if (AgreeManager.getInstance().isAgreed(acEntity.getAcid(),
							"acid")) {
						AgreeManager.getInstance().agree(acEntity.getAcid(),
								"acid", new AgreeManager.AgreeResultListener() {

									@Override
									public void onAgreeResult(boolean agree) {
										if (!agree) {
											acEntity.setAgreecount(acEntity
													.getAgreecount() - 1);
											notifyDataSetChanged();
										}
									}
								}, queue);
					} else {
						AgreeManager.getInstance().agree(acEntity.getAcid(),
								"acid", new AgreeManager.AgreeResultListener() {

									@Override
									public void onAgreeResult(boolean agree) {
										if (agree) {
											acEntity.setAgreecount(acEntity
													.getAgreecount() + 1);
											notifyDataSetChanged();
										}
									}
								}, queue);
					}
				} else {
					// Logged-out users get a short toast and then the login screen, and no request
					// is sent.
					Toast.makeText(mContext, "点赞", 500).show();
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			}
		});

		return convertView;
	}

	private void setActivityCatalogImg(int catid) {
		switch (catid) {
		default:
			break;
		}
	}

	/**
	 * Holds one row's child views, looked up once at inflation and reused through the row's tag.
	 */
	public class ViewHolder {
		ImageView ivBackground;
		ImageView ivBackgroundCover;
		ImageView ivAcCat;
		TextView tvAcAddress;
		TextView tvAcPayType;
		TextView tvAcAllowed;
		TextView tvViewCount;
		TextView tvAcName;
		TextView tvAcTimeBegin;
		TextView tvAcTimeEnd;
		TextView tvAgreecount;
		View RL_acticity_praise;
		ImageView iv_acticity_praise;
		ImageView statusOverIm;
		ImageView statusIm;
		ImageView propertyIm;
	}
}
