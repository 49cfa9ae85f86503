/*
 * Binds a list of ServiceEntity records to discover-list rows: each getView call inflates a fresh
 * row, fills in avatar, name, occupation, price, distance, trade way, counts and a grid of up to
 * nine pictures, then wires click handlers. Tapping a picture opens ImagePagerActivity with every
 * image URL of that entity and the tapped index. Tapping the interest area toggles the agree state
 * through AgreeManager; when the callback confirms the change, the entity's collect count is
 * adjusted and notifyDataSetChanged redraws the list. The data list is shared by reference with
 * the caller, and addList and clearList change it without refreshing, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelvenor.app.manager.AgreeManager.AgreeResultListener;
import com.pelvenor.app.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiscoverListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read string resources, show toasts and start LoginActivity and
	 * ImagePagerActivity, so it must be able to start activities.
	 */
	private Context mContext;
	/**
	 * The constructor replaces this initial list with the caller's own list object, so addList and
	 * clearList also change the list the caller holds.
	 */
	private ArrayList<ServiceEntity> dList = new ArrayList<ServiceEntity>(); // 数据内容
	private DisplayImageOptions options;
	/**
	 * Passed unchanged to AgreeManager.agree for every interest toggle made from a row.
	 */
	private RequestQueue queue;

	/**
	 * A null dList is stored as is and makes getCount, addList and clearList throw
	 * NullPointerException.
	 */
	public DiscoverListAdapter(Context mContext,
			ArrayList<ServiceEntity> dList, RequestQueue queue) {
		this.mContext = mContext;
		this.dList = dList;
		this.queue = queue;
		options = new DisplayImageOptions.Builder().build();
	}

	public int getCount() {
		return dList.size();
	}

	public Object getItem(int position) {
		return dList.get(position);
	}

	/**
	 * The position doubles as the id, so ids are only stable while the list order and contents
	 * stay unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends in order without calling notifyDataSetChanged; the list view only shows the new rows
	 * after the caller notifies.
	 */
	public void addList(ArrayList<ServiceEntity> dList) {
		this.dList.addAll(dList);
	}

	/**
	 * Empties the shared list in place; the visible rows stay until notifyDataSetChanged is
	 * called.
	 */
	public void clearList() {
		this.dList.clear();
	}

	/**
	 * convertView is never reused: every call inflates a new row from list_item_discover, so each
	 * view starts from the layout's default visibility and text. That is why later branches only
	 * hide views, such as the description or the divider, and never reset them.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ServiceEntity sEntity = dList.get(position);
		String occupation = "";
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the root's layout parameters from the XML are not
		// applied against the list view.
		View view = inflater.inflate(R.layout.list_item_discover, null);
		// The holder only groups the looked-up views for this call; it is stored as the tag but
		// getView never reads a tag back.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.ll_discover_list_interested = (LinearLayout) view
				.findViewById(R.id.ll_discover_list_interested);
		viewHolder.ll_discover_list_comment = (LinearLayout) view
				.findViewById(R.id.ll_discover_list_comment);
		viewHolder.discover_list_userImg = (ImageView) view
				.findViewById(R.id.discover_list_userImg);// 用户头像
		viewHolder.discover_list_interested = (ImageView) view
				.findViewById(R.id.discover_list_interested);// 感兴趣
		viewHolder.discover_list_comment = (ImageView) view
				.findViewById(R.id.discover_list_comment);// 评论
		viewHolder.vertical_divider = (ImageView) view
				.findViewById(R.id.vertical_divider);// 竖线
		viewHolder.discover_list_username = (TextView) view
				.findViewById(R.id.discover_list_username);// 用户名
		viewHolder.discover_list_occupation = (TextView) view
				.findViewById(R.id.discover_list_occupation);// 职业
		viewHolder.discover_list_distance = (TextView) view
				.findViewById(R.id.discover_list_distance);// 距离
		viewHolder.discover_list_service_type = (TextView) view
				.findViewById(R.id.discover_list_service_type);// 服务方式
		viewHolder.discover_list_price = (TextView) view
				.findViewById(R.id.discover_list_price);// 价格
		viewHolder.discover_list_title = (TextView) view
				.findViewById(R.id.discover_list_title);// 题目
		viewHolder.discover_list_desc = (TextView) view
				.findViewById(R.id.discover_list_desc);// 描述
		viewHolder.discover_list_browsed = (TextView) view
				.findViewById(R.id.discover_list_browsed);// 多少人看过
		viewHolder.discover_list_interested_num = (TextView) view
				.findViewById(R.id.discover_list_interested_num);// 多少人感兴趣
		viewHolder.discover_list_praise_num = (TextView) view
				.findViewById(R.id.discover_list_praise_num);// 多少人赞
		viewHolder.discover_list_comment_num = (TextView) view
				.findViewById(R.id.discover_list_comment_num);// 多少人评论
		viewHolder.discover_list_service_cat = (TextView) view
				.findViewById(R.id.discover_list_service_cat);// 服务类型
		viewHolder.tv_service_addrname = (TextView) view
				.findViewById(R.id.tv_service_addrname);
		viewHolder.img_layout_1 = (LinearLayout) view
				.findViewById(R.id.img_layout_1);
		viewHolder.img_layout_2 = (LinearLayout) view
				.findViewById(R.id.img_layout_2);
		viewHolder.img_layout_3 = (LinearLayout) view
				.findViewById(R.id.img_layout_3);
		viewHolder.iv_dream = (ImageView) view.findViewById(R.id.iv_dream);
		viewHolder.iv_dream_1 = (ImageView) view.findViewById(R.id.iv_dream_1);
		viewHolder.iv_dream_2 = (ImageView) view.findViewById(R.id.iv_dream_2);
		viewHolder.iv_dream_3 = (ImageView) view.findViewById(R.id.iv_dream_3);
		viewHolder.iv_dream_4 = (ImageView) view.findViewById(R.id.iv_dream_4);
		viewHolder.iv_dream_5 = (ImageView) view.findViewById(R.id.iv_dream_5);
		viewHolder.iv_dream_6 = (ImageView) view.findViewById(R.id.iv_dream_6);
		viewHolder.iv_dream_7 = (ImageView) view.findViewById(R.id.iv_dream_7);
		viewHolder.iv_dream_8 = (ImageView) view.findViewById(R.id.iv_dream_8);
		viewHolder.iv_dream_9 = (ImageView) view.findViewById(R.id.iv_dream_9);
		view.setTag(viewHolder);
		// Clears the avatar before the image loader fetches it asynchronously from a URL built by
		// appending the entity's uid.
		viewHolder.discover_list_userImg.setImageDrawable(null);
		ImageLoader.getInstance()
				.displayImage(
						new StringBuilder()
								.append("http://api.service.example/appV3/api.do?protocol=10008&a=")
								.append(sEntity.getUid()).toString(),
						viewHolder.discover_list_userImg);
		// 设置感兴趣
		if (UserManager.getInstance().isLogin()) {
			// The interest icon shows the selected drawable only when the user is logged in and
			// AgreeManager reports this pid as agreed under the "pid" type; logged-out users
			// always see the plain icon.
			if (AgreeManager.getInstance().isAgreed(sEntity.getPid(), "pid")) {
				viewHolder.discover_list_interested
						.setImageResource(R.drawable.discover_interested_selected);
			} else {
				viewHolder.discover_list_interested
						.setImageResource(R.drawable.discover_interested);
			}
		} else {
			viewHolder.discover_list_interested
					.setImageResource(R.drawable.discover_interested);
		}
		// 设置用户名
		viewHolder.discover_list_username.setText(sEntity.getUsername());
		// 设置职业
		if (sEntity.getSname() == null) {
			// Without an sname the occupation is blank and the divider is hidden; with an sname
			// the divider keeps its layout default visibility.
			viewHolder.discover_list_occupation.setText("");
			viewHolder.vertical_divider.setVisibility(View.GONE);
		} else {
			if (sEntity.getJob() == null) {
				occupation = sEntity.getSname();
				viewHolder.discover_list_occupation.setText(occupation);
			} else {
				// Joins sname and job with no separator, so sname "A" and job "B" show as "AB"; a
				// null job shows sname alone.
				occupation = new StringBuilder(sEntity.getSname()).append(
						sEntity.getJob()).toString();
				viewHolder.discover_list_occupation.setText(occupation);
			}
		}
		// 设置价格
		if (0.0f == sEntity.getPrice().floatValue()) {
			viewHolder.discover_list_price.setText("免费");
		} else {
			viewHolder.discover_list_price.setText(new StringBuilder().append(
					mContext.getString(R.string.rmb)).append(sEntity.getPrice())
					.append("/").append(sEntity.getPriceUnit()).toString());
		}
		// 设置距离
		if (null != MainActivity.alocation) {
			try {
				// calculateLineDistance returns meters, so dividing by 1000 gives kilometers: 2345
				// m becomes 2.345 and "%.1f" formats it as "2.3km". String.format uses the default
				// locale, so the decimal mark may be a comma.
				float distance = AMapUtils.calculateLineDistance(
						MainActivity.alocation,
						new LatLng(Double.parseDouble(sEntity.getLatitude()),
								Double.parseDouble(sEntity.getLongitude())))
						/ 1000f;
				// If the latitude or longitude string is null or not a number, parseDouble throws,
				// the catch swallows it and the distance view keeps its layout default text.
				viewHolder.discover_list_distance.setText(new StringBuilder()
						.append(String.format("%.1f", distance)).append("km")
						.toString());
			} catch (Exception e) {
			}
		} else {
			viewHolder.discover_list_distance.setText("定位失败");
		}
		// 设置服务方式
		if (sEntity.getTradeWay() == 1) {
			viewHolder.discover_list_service_type.setText("线下服务");
		} else if (sEntity.getTradeWay() == 2) {
			viewHolder.discover_list_service_type.setText("线上服务");
		} else if (sEntity.getTradeWay() == 3) {
			viewHolder.discover_list_service_type.setText("邮寄");
		}
		// 设置服务类型/标签
		viewHolder.discover_list_service_cat
				.setText(sEntity.getCatname());

		// 设置不同地点的文本
		if (sEntity.getAddressList() == null
				|| sEntity.getAddressList().size() <= 1) {
			// The address count badge only appears when there are two or more addresses, showing
			// the count, for example 3 addresses show "3"; a null list or one address hides it.
			viewHolder.tv_service_addrname.setVisibility(View.GONE);
		} else {
			viewHolder.tv_service_addrname.setText(String.valueOf(sEntity
					.getAddressList().size()));
			viewHolder.tv_service_addrname.setVisibility(View.VISIBLE);
		}
		// 设置题目
		viewHolder.discover_list_title.setText(sEntity.getPname());
		// 设置描述
		if (sEntity.getDescription2() == null
				|| "".equals(sEntity.getDescription2().trim())) {
			// A null or whitespace-only description hides the view so it takes no space.
			viewHolder.discover_list_desc.setVisibility(View.GONE);
		} else {
			viewHolder.discover_list_desc.setText(sEntity.getDescription2());
		}
		// 设置多少人看过
		viewHolder.discover_list_browsed.setText(new StringBuilder().append(
				sEntity.getReadCount()).append("人已看过").toString());
		// 设置多少人感兴趣
		viewHolder.discover_list_interested_num.setText(new StringBuilder()
				.append(sEntity.getCollectCount()).toString());
		// 设置多少人赞
		viewHolder.discover_list_praise_num.setText(new StringBuilder().append(
				sEntity.getReadCount()).toString());
		// 设置多少人评论
		viewHolder.discover_list_comment_num.setText(new StringBuilder()
				.append(sEntity.getCommentCount()).toString());
		// 设置图片
		viewHolder.iv_dream.setImageDrawable(null);
		// All ten picture views are cleared first so no drawable is shown until the loader
		// delivers the URLs for this entity.
		viewHolder.iv_dream_1.setImageDrawable(null);
		viewHolder.iv_dream_2.setImageDrawable(null);
		viewHolder.iv_dream_3.setImageDrawable(null);
		viewHolder.iv_dream_4.setImageDrawable(null);
		viewHolder.iv_dream_5.setImageDrawable(null);
		viewHolder.iv_dream_6.setImageDrawable(null);
		viewHolder.iv_dream_7.setImageDrawable(null);
		viewHolder.iv_dream_8.setImageDrawable(null);
		viewHolder.iv_dream_9.setImageDrawable(null);
		// getImgs is assumed non-null. The branch picks the layout from the image count: one image
		// uses the single large view, two or three use row 1, four to six use rows 1 and 2, seven
		// to nine use all three rows. More than nine matches no branch, so the grid keeps its
		// layout defaults and no pictures load.
		if (sEntity.getImgs().size() == 0) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.GONE);
			viewHolder.img_layout_2.setVisibility(View.GONE);
			viewHolder.img_layout_3.setVisibility(View.GONE);
		} else if (sEntity.getImgs().size() == 1) {
			viewHolder.iv_dream.setVisibility(View.VISIBLE);
			viewHolder.img_layout_1.setVisibility(View.GONE);
			viewHolder.img_layout_2.setVisibility(View.GONE);
			viewHolder.img_layout_3.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream);
		} else if (sEntity.getImgs().size() == 2) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.GONE);
			viewHolder.img_layout_3.setVisibility(View.GONE);
			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the empty third cell's space in row 1, so two
			// pictures keep the same cell width as in a full row.
			viewHolder.iv_dream_3.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);

		} else if (sEntity.getImgs().size() == 3) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.GONE);
			viewHolder.img_layout_3.setVisibility(View.GONE);
			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					viewHolder.iv_dream_3);
		} else if (sEntity.getImgs().size() == 4) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.VISIBLE);
			viewHolder.img_layout_3.setVisibility(View.GONE);

			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			// Four pictures fill a 2x2 block: URLs 0 and 1 go to cells 1 and 2, URLs 2 and 3 go to
			// cells 4 and 5, and cells 3 and 6 stay invisible. The click handlers for cells 4 and
			// 5 rely on this placement.
			viewHolder.iv_dream_3.setVisibility(View.INVISIBLE);
			viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_6.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					viewHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					viewHolder.iv_dream_5);
		} else if (sEntity.getImgs().size() == 5) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.VISIBLE);
			viewHolder.img_layout_3.setVisibility(View.GONE);

			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
			// Five pictures fill cells 1 to 5 in order, leaving cell 6 invisible but holding its
			// space.
			viewHolder.iv_dream_6.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					viewHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					viewHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					viewHolder.iv_dream_5);
		} else if (sEntity.getImgs().size() == 6) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.VISIBLE);
			viewHolder.img_layout_3.setVisibility(View.GONE);
			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_6.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					viewHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					viewHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					viewHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					viewHolder.iv_dream_6);
		} else if (sEntity.getImgs().size() == 7) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.VISIBLE);
			viewHolder.img_layout_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_6.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_7.setVisibility(View.VISIBLE);
			// Seven pictures fill cells 1 to 7; cells 8 and 9 stay invisible so the third row
			// keeps three-column spacing.
			viewHolder.iv_dream_8.setVisibility(View.INVISIBLE);
			viewHolder.iv_dream_9.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					viewHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					viewHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					viewHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					viewHolder.iv_dream_6);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(6),
					viewHolder.iv_dream_7);
		} else if (sEntity.getImgs().size() == 8) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.VISIBLE);
			viewHolder.img_layout_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_6.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_7.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_8.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_9.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					viewHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					viewHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					viewHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					viewHolder.iv_dream_6);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(6),
					viewHolder.iv_dream_7);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(7),
					viewHolder.iv_dream_8);
		} else if (sEntity.getImgs().size() == 9) {
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.VISIBLE);
			viewHolder.img_layout_2.setVisibility(View.VISIBLE);
			viewHolder.img_layout_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_3.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_6.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_7.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_8.setVisibility(View.VISIBLE);
			viewHolder.iv_dream_9.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(0),
					viewHolder.iv_dream_1);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(1),
					viewHolder.iv_dream_2);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(2),
					viewHolder.iv_dream_3);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(3),
					viewHolder.iv_dream_4);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(4),
					viewHolder.iv_dream_5);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(5),
					viewHolder.iv_dream_6);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(6),
					viewHolder.iv_dream_7);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(7),
					viewHolder.iv_dream_8);
			ImageLoader.getInstance().displayImage(sEntity.getImgs().get(8),
					viewHolder.iv_dream_9);
		}
		// Snapshot of the URL list taken at render time; every picture click passes this array, so
		// the pager sees the list as it was when the row was drawn.
		final String[] arrString = sEntity.getImgs().toArray(
				new String[sEntity.getImgs().size()]);
		viewHolder.iv_dream.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(0, arrString);
			}
		});
		// In every grid layout cell 1 holds URL 0, so it always opens at index 0, the same as the
		// single large view.
		viewHolder.iv_dream_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(0, arrString);
			}
		});
		viewHolder.iv_dream_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(1, arrString);
			}
		});
		viewHolder.iv_dream_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(2, arrString);
			}
		});
		viewHolder.iv_dream_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cell 4 holds URL 2 in the four-image 2x2 layout and URL 3 otherwise, so with
				// four images a tap opens index 2, with five or more it opens index 3.
				imageBrower(arrString.length == 4 ? 2 : 3, arrString);
			}
		});
		viewHolder.iv_dream_5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same adjustment for cell 5: with four images it shows URL 3, otherwise URL 4.
				imageBrower(arrString.length == 4 ? 3 : 4, arrString);
			}
		});
		viewHolder.iv_dream_6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cells 6 to 9 only become visible when there are at least that many images, so
				// their fixed indices 5 to 8 stay within arrString.
				imageBrower(5, arrString);
			}
		});
		viewHolder.iv_dream_7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(6, arrString);
			}
		});
		viewHolder.iv_dream_8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(7, arrString);
			}
		});
		viewHolder.iv_dream_9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(8, arrString);
			}
		});

		// Logged-out users are sent to LoginActivity; logged-in users toggle the agree state, and
		// the current state is read at click time, not from when the row was drawn.
		viewHolder.ll_discover_list_interested
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UserManager.getInstance().isLogin()) {
							// Already agreed means this tap withdraws the agree; both paths call
							// AgreeManager.agree and only the callback's result decides the count
							// change.
							if (AgreeManager.getInstance().isAgreed(
									sEntity.getPid(), "pid")) {
								// 取消赞
								AgreeManager.getInstance().agree(
										sEntity.getPid(), "pid",
										new AgreeResultListener() {
											@Override
											public void onAgreeResult(
													boolean agree) {
												// Only a false result, meaning the agree is now
												// withdrawn, lowers the collect count by one;
												// notifyDataSetChanged then re-renders every row,
												// which also updates the icon from isAgreed.
												if (!agree) {
													sEntity.setCollectCount(sEntity
															.getCollectCount() - 1);
													notifyDataSetChanged();
												}
											}
										}, queue);
							} else {
								// 赞
								AgreeManager.getInstance().agree(
										sEntity.getPid(), "pid",
										new AgreeResultListener() {
											@Override
											public void onAgreeResult(
													boolean agree) {
												// Only a true result raises the count by one, for
												// example 12 becomes 13, and the redraw switches the
												// icon to the selected drawable.
												if (agree) {
													sEntity.setCollectCount(sEntity
															.getCollectCount() + 1);
													notifyDataSetChanged();
												}
											}
										}, queue);
								// The toast is shown right after the request is issued, before the
								// callback reports the result.
								Toast.makeText(mContext, "已收藏", 500).show();
							}
						} else {
							mContext.startActivity(new Intent(mContext,
									LoginActivity.class));
						}
					}
				});
		viewHolder.ll_discover_list_comment
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		// The returned row is always newly inflated and carries the holder as its tag.
		return view;
	}

	// 打开图片浏览页
	private void imageBrower(int position, String[] urls) {
		// The pager receives every URL under "image_urls" and the starting position under
		// "image_index"; position must be a valid index into urls, which the click handlers above
		// keep for the layouts they fill.
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * Holds the row's views for one getView call; the ten picture views are iv_dream for a single
	 * image and iv_dream_1 to iv_dream_9 as a three-row grid grouped by img_layout_1 to
	 * img_layout_3.
	 */
	public class ViewHolder {
		LinearLayout ll_discover_list_interested;
		LinearLayout ll_discover_list_comment;
		ImageView discover_list_userImg;// 用户头像
		ImageView discover_list_interested;// 感兴趣
		ImageView discover_list_comment;// 评论
		ImageView vertical_divider;// 竖线
		TextView discover_list_username;// 用户名
		TextView discover_list_occupation;// 职业
		TextView discover_list_distance;// 距离
		TextView discover_list_service_type;// 服务方式
		TextView discover_list_price;// 价格
		TextView discover_list_title;// 题目
		TextView discover_list_desc;// 描述
		TextView discover_list_browsed;// 多少人看过
		TextView discover_list_interested_num;// 多少人感兴趣
		TextView discover_list_praise_num;// 多少人赞
		TextView discover_list_comment_num;// 多少人评论
		TextView discover_list_service_cat;// 服务类型
		TextView tv_service_addrname;
		LinearLayout img_layout_1;
		LinearLayout img_layout_2;
		LinearLayout img_layout_3;
		ImageView iv_dream;
		ImageView iv_dream_1;
		ImageView iv_dream_2;
		ImageView iv_dream_3;
		ImageView iv_dream_4;
		ImageView iv_dream_5;
		ImageView iv_dream_6;
		ImageView iv_dream_7;
		ImageView iv_dream_8;
		ImageView iv_dream_9;

	}
}
