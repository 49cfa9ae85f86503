/*
 * Feeds a ListView with one row per ServiceEntity. Each call inflates list_item_discover, fills
 * the row's texts, avatar and a grid of up to nine images, and wires its click handlers. The
 * entity list is shared with the caller and changed through addList and clearList, and getView
 * reads it by position on every bind. Image taps hand a snapshot of the entity's image URLs and a
 * start index to ImagePagerActivity through imageBrower. Taps on the interested block go through
 * UserManager and AgreeManager, adjust the entity's collect count in a listener, and call
 * notifyDataSetChanged so the row is rebuilt.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.ImagePagerActivity;
import com.pelvenor.app.activity.LoginActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.manager.AgreeManager;
import com.pelvenor.app.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * Volley queue handed to AgreeManager.agree for the interested toggle; the adapter sends
	 * nothing on it by itself.
	 */
	private RequestQueue queue;
	/**
	 * 所看到的数据列表
	 */
	private ArrayList<ServiceEntity> dList = new ArrayList<ServiceEntity>();

	/**
	 * Keeps the passed list by reference, replacing the empty list from the field initializer.
	 * Later addList and clearList calls therefore change the caller's own list, and the caller's
	 * changes show up here.
	 */
	public NewsListAdapter(Context mContext, ArrayList<ServiceEntity> dList, RequestQueue queue) {
		super();
		this.mContext = mContext;
		this.dList = dList;
		this.queue = queue;
		options = new DisplayImageOptions.Builder().build();
	}

	@Override
	public int getCount() {
		// The row count follows the list's live size. Changing the list without calling
		// notifyDataSetChanged leaves the ListView working from a stale count.
		return dList.size();
	}

	@Override
	public Object getItem(int position) {
		return dList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable: after clearList and a reload, the
		// same entity can come back under a different id.
		return position;
	}

	/**
	 * Appends in order to the shared list, duplicates included. It does not call
	 * notifyDataSetChanged, so the caller does that afterwards. For example, 10 rows plus a page
	 * of 10 gives getCount() 20.
	 */
	public void addList(ArrayList<ServiceEntity> dList) {
		this.dList.addAll(dList);
	}

	/**
	 * Empties the shared list, which is the caller's own list object. Like addList, it leaves
	 * notifying the view to the caller.
	 */
	public void clearList() {
		dList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listeners below can capture it. The position must lie between 0 and
		// getCount()-1, or get throws IndexOutOfBoundsException.
		final ServiceEntity sEntity = dList.get(position);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and the convertView passed in is not reused. Each
		// bind therefore starts from the layout's default visibility and drawables.
		convertView = mInflater.inflate(R.layout.list_item_discover, null);
		ViewHolder newsListItemHolder = new ViewHolder();
		// Every view reference is looked up anew on the fresh row. Each id must exist in
		// list_item_discover, or the setters further down throw NullPointerException.
		newsListItemHolder.ll_discover_list_interested = (LinearLayout) convertView
				.findViewById(R.id.ll_discover_list_interested);
		newsListItemHolder.ll_discover_list_praise = (LinearLayout) convertView
				.findViewById(R.id.ll_discover_list_praise);
		newsListItemHolder.ll_discover_list_comment = (LinearLayout) convertView
				.findViewById(R.id.ll_discover_list_comment);
		newsListItemHolder.discover_list_userImg = (ImageView) convertView
				.findViewById(R.id.discover_list_userImg);
		newsListItemHolder.discover_list_interested = (ImageView) convertView
				.findViewById(R.id.discover_list_interested);
		newsListItemHolder.discover_list_praise = (ImageView) convertView
				.findViewById(R.id.discover_list_praise);
		newsListItemHolder.discover_list_comment = (ImageView) convertView
				.findViewById(R.id.discover_list_comment);
		newsListItemHolder.discover_list_username = (TextView) convertView
				.findViewById(R.id.discover_list_username);
		newsListItemHolder.discover_list_occupation = (TextView) convertView
				.findViewById(R.id.discover_list_occupation);
		newsListItemHolder.discover_list_distance = (TextView) convertView
				.findViewById(R.id.discover_list_distance);
		newsListItemHolder.discover_list_service_type = (TextView) convertView
				.findViewById(R.id.discover_list_service_type);
		newsListItemHolder.discover_list_price = (TextView) convertView
				.findViewById(R.id.discover_list_price);
		newsListItemHolder.discover_list_title = (TextView) convertView
				.findViewById(R.id.discover_list_title);
		newsListItemHolder.discover_list_desc = (TextView) convertView
				.findViewById(R.id.discover_list_desc);
		newsListItemHolder.discover_list_browsed = (TextView) convertView
				.findViewById(R.id.discover_list_browsed);
		newsListItemHolder.discover_list_interested_num = (TextView) convertView
				.findViewById(R.id.discover_list_interested_num);
		newsListItemHolder.discover_list_praise_num = (TextView) convertView
				.findViewById(R.id.discover_list_praise_num);
		newsListItemHolder.discover_list_comment_num = (TextView) convertView
				.findViewById(R.id.discover_list_comment_num);
		
		// Containers for the image grid rows, switched between VISIBLE and GONE by the image count
		// below.
		newsListItemHolder.img_layout_1 = (LinearLayout) convertView
				.findViewById(R.id.img_layout_1);
		newsListItemHolder.img_layout_2 = (LinearLayout) convertView
				.findViewById(R.id.img_layout_2);
		newsListItemHolder.img_layout_3 = (LinearLayout) convertView
				.findViewById(R.id.img_layout_3);

		// iv_dream is the single large view used only when there is exactly one picture;
		// iv_dream_1 to iv_dream_9 are the grid slots.
		newsListItemHolder.iv_dream = (ImageView) convertView
				.findViewById(R.id.iv_dream);
		newsListItemHolder.iv_dream_1 = (ImageView) convertView
				.findViewById(R.id.iv_dream_1);
		newsListItemHolder.iv_dream_2 = (ImageView) convertView
				.findViewById(R.id.iv_dream_2);
		newsListItemHolder.iv_dream_3 = (ImageView) convertView
				.findViewById(R.id.iv_dream_3);
		newsListItemHolder.iv_dream_4 = (ImageView) convertView
				.findViewById(R.id.iv_dream_4);
		newsListItemHolder.iv_dream_5 = (ImageView) convertView
				.findViewById(R.id.iv_dream_5);
		newsListItemHolder.iv_dream_6 = (ImageView) convertView
				.findViewById(R.id.iv_dream_6);
		newsListItemHolder.iv_dream_7 = (ImageView) convertView
				.findViewById(R.id.iv_dream_7);
		newsListItemHolder.iv_dream_8 = (ImageView) convertView
				.findViewById(R.id.iv_dream_8);
		newsListItemHolder.iv_dream_9 = (ImageView) convertView
				.findViewById(R.id.iv_dream_9);

		// The holder is attached as the row's tag, but getView never reads it back because it
		// builds a fresh holder on each call.
		convertView.setTag(newsListItemHolder);

		// Clears the avatar before the asynchronous load, so nothing shows until ImageLoader
		// delivers. The avatar is requested from a fixed service address with the entity's uid
		// appended as a query value.
		newsListItemHolder.discover_list_userImg.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(
				"http://api.listing-host.example/pinpaV3/api.pinpa?protocol=10008&a="
						+ sEntity.getUid(),
				newsListItemHolder.discover_list_userImg);
		// The selected icon needs both a login and an AgreeManager record for this pid under the
		// "pid" key. Logged-out users always see the plain icon.
		if (UserManager.getInstance().isLogin()) {
			if (AgreeManager.getInstance().isAgreed(sEntity.getPid(), "pid")) {
				newsListItemHolder.discover_list_interested
						.setImageResource(R.drawable.discover_interested_selected);
			} else {
				newsListItemHolder.discover_list_interested
						.setImageResource(R.drawable.discover_interested);
			}
		} else {
			newsListItemHolder.discover_list_interested
					.setImageResource(R.drawable.discover_interested);
		}

		newsListItemHolder.discover_list_username.setText(sEntity.getUsername());
		newsListItemHolder.discover_list_occupation.setText(sEntity.getUsername());
		// A price of exactly zero as a float shows the free label. Any other value shows the rmb
		// string resource followed by the price as string concatenation renders it. getPrice()
		// must be non-null, because floatValue() is called on it directly.
		if (0 == sEntity.getPrice().floatValue()) {
			newsListItemHolder.discover_list_price.setText("免费");
		} else {
			newsListItemHolder.discover_list_price.setText(mContext.getString(R.string.rmb) + sEntity.getPrice());
		}

		// 计算距离
		if (MainActivity.alocation != null) {
			// MainActivity.alocation is read once per bind, so rows already on screen keep their
			// distance text until the ListView rebinds them.
			try {
				// Latitude and longitude arrive as strings. A null or non-numeric value makes
				// Double.parseDouble throw, and the catch then leaves the distance view with its
				// layout text.
				LatLng alatLng = new LatLng(Double.parseDouble(sEntity
						.getLatitude()), Double.parseDouble(sEntity
						.getLongitude()));
				// calculateLineDistance returns metres, so dividing by 1000 gives kilometres. For
				// example, 2360 m becomes 2.36 and prints as "2.4km" with one decimal.
				float distance = AMapUtils.calculateLineDistance(
						MainActivity.alocation, alatLng) / 1000f;
				newsListItemHolder.discover_list_distance.setText(String.format(
						"%.1f", distance) + "km");
			} catch (Exception e) {

			}
		} else {
			// With no location available, the row shows a positioning-failed label instead of a
			// distance.
			newsListItemHolder.discover_list_distance.setText("定位失败");
		}

		// The service type label is the same fixed offline-service text for every row, whatever
		// the entity holds.
		newsListItemHolder.discover_list_service_type.setText("线下服务");
		newsListItemHolder.discover_list_title.setText(sEntity.getPname());
		newsListItemHolder.discover_list_desc.setText(sEntity.getDescription());
		// Shown as the read count followed by a viewed-by-N-people suffix, e.g. 37 gives "37人已看过".
		newsListItemHolder.discover_list_browsed.setText(sEntity.getReadCount()
				+ "人已看过");
		// The collect count is the value the interested-click listeners below adjust by one before
		// calling notifyDataSetChanged; appending "" turns the number into text.
		newsListItemHolder.discover_list_interested_num.setText(sEntity
				.getCollectCount() + "");
		newsListItemHolder.discover_list_praise_num.setText(sEntity
				.getReadCount() + "");
		newsListItemHolder.discover_list_comment_num.setText(sEntity
				.getReadCount() + "");

		// Every image slot is emptied first, so only the slots that the size branch below loads
		// show a picture.
		newsListItemHolder.iv_dream.setImageDrawable(null);
		newsListItemHolder.iv_dream_1.setImageDrawable(null);
		newsListItemHolder.iv_dream_2.setImageDrawable(null);
		newsListItemHolder.iv_dream_3.setImageDrawable(null);
		newsListItemHolder.iv_dream_4.setImageDrawable(null);
		newsListItemHolder.iv_dream_5.setImageDrawable(null);
		newsListItemHolder.iv_dream_6.setImageDrawable(null);
		newsListItemHolder.iv_dream_7.setImageDrawable(null);
		newsListItemHolder.iv_dream_8.setImageDrawable(null);
		newsListItemHolder.iv_dream_9.setImageDrawable(null);

		// 显示多少张梦想图片
		if (sEntity.getImgs().size() == 0) {
			// No images: the large view and all three grid rows collapse with GONE, so the row
			// takes no image space. getImgs() must be non-null, since size() is called on it
			// directly.
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.GONE);
			newsListItemHolder.img_layout_2.setVisibility(View.GONE);
			newsListItemHolder.img_layout_3.setVisibility(View.GONE);
		} else if (sEntity.getImgs().size() == 1) {
			// A single image uses the separate large iv_dream instead of the grid. All rows are
			// hidden, so only that view takes space.
			newsListItemHolder.iv_dream.setVisibility(View.VISIBLE);

			newsListItemHolder.img_layout_1.setVisibility(View.GONE);
			newsListItemHolder.img_layout_2.setVisibility(View.GONE);
			newsListItemHolder.img_layout_3.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream);
		} else if (sEntity.getImgs().size() == 2) {
			// Two or three images fill only the first grid row. With two, slot 3 is INVISIBLE
			// rather than GONE, so it still holds its place in the row.
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.GONE);
			newsListItemHolder.img_layout_3.setVisibility(View.GONE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
		} else if (sEntity.getImgs().size() == 3) {
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.GONE);
			newsListItemHolder.img_layout_3.setVisibility(View.GONE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					newsListItemHolder.iv_dream_3);
		} else if (sEntity.getImgs().size() == 4) {
			// Four images form a two-by-two block using slots 1, 2, 4 and 5. Slots 3 and 6 stay
			// INVISIBLE, so each of the two rows keeps three places.
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_3.setVisibility(View.GONE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.INVISIBLE);

			newsListItemHolder.iv_dream_4.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_5.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_6.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					newsListItemHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					newsListItemHolder.iv_dream_5);
		} else if (sEntity.getImgs().size() == 5) {
			// Five images fill the first two rows in order, with slot 6 INVISIBLE; row three stays
			// GONE.
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_3.setVisibility(View.GONE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_4.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_5.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_6.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					newsListItemHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					newsListItemHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					newsListItemHolder.iv_dream_5);
		} else if (sEntity.getImgs().size() == 6) {
			// Six images fill both of the first two rows completely; row three stays GONE.
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_3.setVisibility(View.GONE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_4.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_5.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_6.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					newsListItemHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					newsListItemHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					newsListItemHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					newsListItemHolder.iv_dream_6);
		} else if (sEntity.getImgs().size() == 7) {
			// Seven images use all three rows, filled in order from slot 1. The unused slots 8 and
			// 9 are INVISIBLE.
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_4.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_5.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_6.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_7.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_8.setVisibility(View.INVISIBLE);
			newsListItemHolder.iv_dream_9.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					newsListItemHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					newsListItemHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					newsListItemHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					newsListItemHolder.iv_dream_6);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(6),
					newsListItemHolder.iv_dream_7);
		} else if (sEntity.getImgs().size() == 8) {
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_4.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_5.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_6.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_7.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_8.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_9.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					newsListItemHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					newsListItemHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					newsListItemHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					newsListItemHolder.iv_dream_6);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(6),
					newsListItemHolder.iv_dream_7);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(7),
					newsListItemHolder.iv_dream_8);
		} else if (sEntity.getImgs().size() == 9) {
			// Nine is the largest count handled. With ten or more images no branch matches, so the
			// views keep their inflated visibility and no grid image is loaded.
			newsListItemHolder.iv_dream.setVisibility(View.GONE);

			newsListItemHolder.img_layout_1.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_2.setVisibility(View.VISIBLE);
			newsListItemHolder.img_layout_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_1.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_2.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_3.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_4.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_5.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_6.setVisibility(View.VISIBLE);

			newsListItemHolder.iv_dream_7.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_8.setVisibility(View.VISIBLE);
			newsListItemHolder.iv_dream_9.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					newsListItemHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					newsListItemHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					newsListItemHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					newsListItemHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					newsListItemHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					newsListItemHolder.iv_dream_6);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(6),
					newsListItemHolder.iv_dream_7);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(7),
					newsListItemHolder.iv_dream_8);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(8),
					newsListItemHolder.iv_dream_9);
		}

		// Snapshot of the image URLs taken at bind time, in the same order the slots were filled.
		// Every listener below captures this array, so later changes to the entity's list reach a
		// visible row only after it is rebound.
		final String[] arrString = sEntity.getImgs().toArray(
				new String[sEntity.getImgs().size()]);

		// The large single view opens the pager at the first URL, since in the one-image case it
		// shows the only picture.
		newsListItemHolder.iv_dream
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageBrower(0, arrString);
					}
				});

		// Each iv_dream_N opens the pager at index N-1 of arrString, and iv_dream opens it at 0.
		// With four images, though, iv_dream_4 and iv_dream_5 hold and open images 2 and 3.
		newsListItemHolder.iv_dream_1
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(0, arrString);
					}
				});

		newsListItemHolder.iv_dream_2
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(1, arrString);
					}
				});

		newsListItemHolder.iv_dream_3
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(2, arrString);
					}
				});

		// The ternary reads arrString.length at tap time. With five or more images it falls back
		// to index 3, e.g. a six-image entry opens its fourth URL.
		newsListItemHolder.iv_dream_4
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(arrString.length == 4 ? 2 : 3, arrString);
					}
				});

		// The same count check applies here: a five-image entry opens index 4, which is its last
		// URL.
		newsListItemHolder.iv_dream_5
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(arrString.length == 4 ? 3 : 4, arrString);
					}
				});

		// In the branches above, slot 6 is shown only for six to nine images, and all of those
		// have an index 5.
		newsListItemHolder.iv_dream_6
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(5, arrString);
					}
				});

		// Slots 7 to 9 open indexes 6 to 8. Above, each is shown only when the entity has at least
		// that many images.
		newsListItemHolder.iv_dream_7
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(6, arrString);
					}
				});

		newsListItemHolder.iv_dream_8
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(7, arrString);
					}
				});

		newsListItemHolder.iv_dream_9
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看大图
						imageBrower(8, arrString);
					}
				});

		// Tapping the interested block needs a login. Without one it opens LoginActivity and no
		// agree call is made.
		newsListItemHolder.ll_discover_list_interested.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isLogin()) {
					// Already collected: the same agree call is made, and the count drops by one
					// only when the listener reports false. For example, 12 becomes 11, and
					// notifyDataSetChanged rebinds the row so the icon is re-read from
					// AgreeManager.
					if (AgreeManager.getInstance().isAgreed(sEntity.getPid(), "pid")) {
						AgreeManager.getInstance().agree(sEntity.getPid(), "pid", new AgreeManager.AgreeResultListener() {
							@Override
							public void onAgreeResult(boolean agree) {
								if (!agree) {
									sEntity.setCollectCount(sEntity.getCollectCount() - 1);
									notifyDataSetChanged();
								}
							}
						}, queue);
					} else {
						// Not yet collected: the count rises by one only when the listener reports
						// true, e.g. 12 becomes 13.
						AgreeManager.getInstance().agree(sEntity.getPid(), "pid", new AgreeManager.AgreeResultListener() {
							@Override
							public void onAgreeResult(boolean agree) {
								if (agree) {
									sEntity.setCollectCount(sEntity.getCollectCount() + 1);
									notifyDataSetChanged();
								}
							}
						}, queue);
						// The collected toast shows right after the request is handed to
						// AgreeManager, before the listener reports any result.
						Toast.makeText(mContext, "已收藏", 500).show();
					}
				} else {
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		
		newsListItemHolder.ll_discover_list_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		newsListItemHolder.ll_discover_list_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		return convertView;
	}

	/**
	 * Hands the whole URL array and the start index to ImagePagerActivity under the "image_urls"
	 * and "image_index" extras. The index is not checked against the array length here.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * Plain holder for the row's views, filled by findViewById in getView. Its fields are
	 * package-private so getView can write them directly.
	 */
	public class ViewHolder {
		LinearLayout ll_discover_list_interested, ll_discover_list_praise,
				ll_discover_list_comment;
		ImageView discover_list_userImg, discover_list_interested,
				discover_list_praise, discover_list_comment, iv_dream,
				iv_dream_1, iv_dream_2, iv_dream_3, iv_dream_4, iv_dream_5,
				iv_dream_6, iv_dream_7, iv_dream_8, iv_dream_9;

		/**
		 * The size branches show iv_dream_1 to 3 only together with row 1, iv_dream_4 to 6 with
		 * row 2, and iv_dream_7 to 9 with row 3.
		 */
		LinearLayout img_layout_1, img_layout_2, img_layout_3;

		TextView discover_list_username, discover_list_occupation,
				discover_list_distance, discover_list_service_type,
				discover_list_price, discover_list_title, discover_list_desc,
				discover_list_browsed, discover_list_interested_num,
				discover_list_praise_num, discover_list_comment_num;

	}

}
