/*
 * Backs a list of history entries, each drawn as either a service row or an activity row depending
 * on the entity's source type. getView inflates a fresh row for a position and fills its day and
 * month badge, title, counters and price. For services it also lays out up to nine image URLs, as
 * one large image or a grid of up to three rows, loaded through the ImageLoader singleton. Tapping
 * an image goes through imageBrower, which opens ImagePagerActivity with every URL of that entry
 * and the tapped index. The entity list is held by reference and changed in place by addList and
 * clearList.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.ImagePagerActivity;
import com.pelvenor.app.entity.HistoryEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Adapter whose rows are built from dList on demand; the count, items and ids all come straight
 * from that list, so it must not change between the adapter's calls without the view being told.
 */
public class HistoryListAdapter extends BaseAdapter {

	/**
	 * Backing rows; the constructor replaces this empty list with the caller's own list object, so
	 * changes made by the caller and by addList or clearList affect the same list.
	 */
	private ArrayList<HistoryEntity> dList = new ArrayList<HistoryEntity>();
	private Context mContext;
	private RequestQueue queue;
	
	/**
	 * Stores the caller's list reference as the backing data rather than copying it, so a later
	 * addList appends into the caller's list too.
	 */
	public HistoryListAdapter(Context context, ArrayList<HistoryEntity> list, RequestQueue queue){
		this.mContext = context;
		this.dList = list;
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
	 * The row position doubles as the id, so ids are not stable across addList or clearList calls
	 * that shift positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends in place without notifying the view; the caller must call notifyDataSetChanged
	 * afterwards for the list to redraw with the new count.
	 */
	public void addList(ArrayList<HistoryEntity> list) {
		dList.addAll(list);
	}

	/**
	 * Empties the shared list in place; like addList, the caller has to call notifyDataSetChanged
	 * so the view stops asking for old positions.
	 */
	public void clearList() {
		dList.clear();
	}
	
	private DisplayImageOptions options;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The entity for this position; getView assumes the position is within dList, as get would
		// throw otherwise.
		final HistoryEntity sEntity = dList.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so every visibility
		// and text starts from the layout defaults rather than from a previously shown row.
		convertView = inflater.inflate(
				R.layout.list_item_condition, null);

		// Holds the looked-up child views for the branches below; it is attached to the row as its
		// tag but is rebuilt from scratch on each call.
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.condition_date = (TextView) convertView
				.findViewById(R.id.condition_date);
		viewHolder.condition_month = (TextView) convertView
				.findViewById(R.id.condition_month);
		viewHolder.condition_type = (TextView) convertView
				.findViewById(R.id.condition_type);

		viewHolder.tv_condition_title = (TextView) convertView
				.findViewById(R.id.tv_condition_title);
		viewHolder.ac_time_start = (TextView) convertView
				.findViewById(R.id.ac_time_start);
		viewHolder.ac_time_finish = (TextView) convertView
				.findViewById(R.id.ac_time_finish);
		viewHolder.ac_address = (TextView) convertView
				.findViewById(R.id.ac_address);

		viewHolder.service_desc = (TextView) convertView
				.findViewById(R.id.service_desc);

		viewHolder.tv_service_price = (TextView) convertView
				.findViewById(R.id.tv_service_price);
		viewHolder.tv_service_price_unit = (TextView) convertView
				.findViewById(R.id.tv_service_price_unit);
		viewHolder.tv_view_count = (TextView) convertView
				.findViewById(R.id.tv_view_count);
		viewHolder.tv_buy_count = (TextView) convertView
				.findViewById(R.id.tv_buy_count);
		viewHolder.tv_buy_type = (TextView) convertView
				.findViewById(R.id.tv_buy_type);

		viewHolder.ll_time = (LinearLayout) convertView
				.findViewById(R.id.ll_time);

		viewHolder.img_layout_1 = (LinearLayout) convertView
				.findViewById(R.id.img_layout_1);
		viewHolder.img_layout_2 = (LinearLayout) convertView
				.findViewById(R.id.img_layout_2);
		viewHolder.img_layout_3 = (LinearLayout) convertView
				.findViewById(R.id.img_layout_3);

		viewHolder.iv_dream = (ImageView) convertView
				.findViewById(R.id.iv_dream);
		viewHolder.iv_dream_1 = (ImageView) convertView
				.findViewById(R.id.iv_dream_1);
		viewHolder.iv_dream_2 = (ImageView) convertView
				.findViewById(R.id.iv_dream_2);
		viewHolder.iv_dream_3 = (ImageView) convertView
				.findViewById(R.id.iv_dream_3);
		viewHolder.iv_dream_4 = (ImageView) convertView
				.findViewById(R.id.iv_dream_4);
		viewHolder.iv_dream_5 = (ImageView) convertView
				.findViewById(R.id.iv_dream_5);
		viewHolder.iv_dream_6 = (ImageView) convertView
				.findViewById(R.id.iv_dream_6);
		viewHolder.iv_dream_7 = (ImageView) convertView
				.findViewById(R.id.iv_dream_7);
		viewHolder.iv_dream_8 = (ImageView) convertView
				.findViewById(R.id.iv_dream_8);
		viewHolder.iv_dream_9 = (ImageView) convertView
				.findViewById(R.id.iv_dream_9);

		convertView.setTag(viewHolder);

		// Any source type other than the literal "acid" is treated as a service; getFromType must
		// not return null, because equals is called on it.
		boolean isService = !sEntity.getFromType().equals("acid");

		if (isService) {
			// The creation time is taken as epoch milliseconds and split by a default-time-zone
			// Calendar into day and month for the badge.
			long ctime = sEntity.getCreateTime();
			Date c = new Date(ctime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(c);

			viewHolder.condition_date
					.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
			// Calendar.MONTH counts from zero, so one is added; a creation time in March gives 2
			// from the calendar and shows "3".
			viewHolder.condition_month
					.setText("" + (calendar.get(Calendar.MONTH) + 1));
			viewHolder.condition_type
					.setText("服务");

			viewHolder.tv_condition_title.setText(sEntity.getPname());
			viewHolder.service_desc.setText(sEntity.getDescription2());
			// A positive price shows the number followed by "/" and the unit, for example price 30
			// with unit "hour" shows "30" and "/hour"; zero or a negative price shows the fixed
			// label and hides the unit view.
			if (sEntity.getPrice() > 0) {
				viewHolder.tv_service_price.setText(""
						+ sEntity.getPrice());
				viewHolder.tv_service_price_unit.setText("/"
						+ sEntity.getPriceUnit());
			} else {
				viewHolder.tv_service_price.setText("免费");
				viewHolder.tv_service_price_unit.setVisibility(View.GONE);
			}

			viewHolder.tv_view_count.setText(""
					+ sEntity.getReadCount());
			viewHolder.tv_buy_count.setText(""
					+ sEntity.getBuyCount());
			viewHolder.tv_buy_type
					.setText("购买");
			// Service rows have no start and finish times, so the time block is hidden here;
			// activity rows leave it at its layout visibility.
			viewHolder.ll_time.setVisibility(View.GONE);

			// Every image slot is emptied before any load is started, so a slot that this entry
			// does not use shows no picture.
			viewHolder.iv_dream.setImageDrawable(null);
			viewHolder.iv_dream_1.setImageDrawable(null);
			viewHolder.iv_dream_2.setImageDrawable(null);
			viewHolder.iv_dream_3.setImageDrawable(null);
			viewHolder.iv_dream_4.setImageDrawable(null);
			viewHolder.iv_dream_5.setImageDrawable(null);
			viewHolder.iv_dream_6.setImageDrawable(null);
			viewHolder.iv_dream_7.setImageDrawable(null);
			viewHolder.iv_dream_8.setImageDrawable(null);
			viewHolder.iv_dream_9.setImageDrawable(null);

			// The number of image URLs picks the layout: zero hides every image area, one uses the
			// single large view, two and three fill the first grid row, four to six use two rows,
			// and seven to nine use all three; a count above nine matches no branch, so no image
			// is loaded and the areas keep their layout visibility.
			if (sEntity.getImgs().size() == 0) {
				viewHolder.iv_dream.setVisibility(View.GONE);
				viewHolder.img_layout_1.setVisibility(View.GONE);
				viewHolder.img_layout_2.setVisibility(View.GONE);
				viewHolder.img_layout_3.setVisibility(View.GONE);
			} else if (sEntity.getImgs().size() == 1) {// 一张图
				viewHolder.iv_dream.setVisibility(View.VISIBLE);
				viewHolder.img_layout_1.setVisibility(View.GONE);
				viewHolder.img_layout_2.setVisibility(View.GONE);
				viewHolder.img_layout_3.setVisibility(View.GONE);

				// Each URL is cast to String and handed to the ImageLoader singleton, which loads
				// it into the target view without a DisplayImageOptions argument.
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream);
			} else if (sEntity.getImgs().size() == 2) {// 两张图
				viewHolder.iv_dream.setVisibility(View.GONE);
				viewHolder.img_layout_1.setVisibility(View.VISIBLE);
				viewHolder.img_layout_2.setVisibility(View.GONE);
				viewHolder.img_layout_3.setVisibility(View.GONE);

				viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the empty third cell's space, so the two shown
				// images keep the same width as in a full row of three.
				viewHolder.iv_dream_3.setVisibility(View.INVISIBLE);

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);

			} else if (sEntity.getImgs().size() == 3) {// 三张图
				viewHolder.iv_dream.setVisibility(View.GONE);
				viewHolder.img_layout_1.setVisibility(View.VISIBLE);
				viewHolder.img_layout_2.setVisibility(View.GONE);
				viewHolder.img_layout_3.setVisibility(View.GONE);

				viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_3.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(2),
						viewHolder.iv_dream_3);
			} else if (sEntity.getImgs().size() == 4) {// 四张图
				// Four images are laid out two by two: row one uses slots 1 and 2, row two uses
				// slots 4 and 5, and slots 3 and 6 stay INVISIBLE to keep the column widths.
				viewHolder.iv_dream.setVisibility(View.GONE);
				viewHolder.img_layout_1.setVisibility(View.VISIBLE);
				viewHolder.img_layout_2.setVisibility(View.VISIBLE);
				viewHolder.img_layout_3.setVisibility(View.GONE);

				viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_3.setVisibility(View.INVISIBLE);

				viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_6.setVisibility(View.INVISIBLE);

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);
				// With four images the third URL goes to slot 4 rather than slot 3, which is why
				// the click handlers for slots 4 and 5 adjust their index when there are four
				// images.
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(2),
						viewHolder.iv_dream_4);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(3),
						viewHolder.iv_dream_5);

			} else if (sEntity.getImgs().size() == 5) {// 五张图
				// Five images fill row one completely and the first two cells of row two, with the
				// sixth cell kept INVISIBLE.
				viewHolder.iv_dream.setVisibility(View.GONE);
				viewHolder.img_layout_1.setVisibility(View.VISIBLE);
				viewHolder.img_layout_2.setVisibility(View.VISIBLE);
				viewHolder.img_layout_3.setVisibility(View.GONE);

				viewHolder.iv_dream_1.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_2.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_3.setVisibility(View.VISIBLE);

				viewHolder.iv_dream_4.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_5.setVisibility(View.VISIBLE);
				viewHolder.iv_dream_6.setVisibility(View.INVISIBLE);

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(2),
						viewHolder.iv_dream_3);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(3),
						viewHolder.iv_dream_4);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(4),
						viewHolder.iv_dream_5);

			} else if (sEntity.getImgs().size() == 6) {// 六张图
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

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(2),
						viewHolder.iv_dream_3);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(3),
						viewHolder.iv_dream_4);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(4),
						viewHolder.iv_dream_5);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(5),
						viewHolder.iv_dream_6);

			} else if (sEntity.getImgs().size() == 7) {// 七张图
				// From seven images on, all three rows are shown; with seven, slots 8 and 9 are
				// kept INVISIBLE so the seventh image stays a single cell wide.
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

				viewHolder.iv_dream_8.setVisibility(View.INVISIBLE);
				viewHolder.iv_dream_9.setVisibility(View.INVISIBLE);

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(2),
						viewHolder.iv_dream_3);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(3),
						viewHolder.iv_dream_4);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(4),
						viewHolder.iv_dream_5);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(5),
						viewHolder.iv_dream_6);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(6),
						viewHolder.iv_dream_7);

			} else if (sEntity.getImgs().size() == 8) {// 八张图
				// Eight images leave only slot 9 INVISIBLE in the third row.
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

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(2),
						viewHolder.iv_dream_3);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(3),
						viewHolder.iv_dream_4);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(4),
						viewHolder.iv_dream_5);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(5),
						viewHolder.iv_dream_6);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(6),
						viewHolder.iv_dream_7);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(7),
						viewHolder.iv_dream_8);

			} else if (sEntity.getImgs().size() == 9) {// 九张图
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

				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(0),
						viewHolder.iv_dream_1);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(1),
						viewHolder.iv_dream_2);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(2),
						viewHolder.iv_dream_3);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(3),
						viewHolder.iv_dream_4);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(4),
						viewHolder.iv_dream_5);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(5),
						viewHolder.iv_dream_6);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(6),
						viewHolder.iv_dream_7);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(7),
						viewHolder.iv_dream_8);
				ImageLoader.getInstance().displayImage(
						(String) sEntity.getImgs().get(8),
						viewHolder.iv_dream_9);
			}

			// Copies the URLs into a String array shared by all click handlers of this row; every
			// element must be a String, or toArray throws ArrayStoreException.
			final String[] arrString = sEntity.getImgs().toArray(
					new String[sEntity.getImgs().size()]);

			// The large single view always opens the browser at index 0, since it only shows when
			// there is exactly one image.
			viewHolder.iv_dream.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					imageBrower(0, arrString);

				}
			});

			viewHolder.iv_dream_1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(0, arrString);

				}
			});
			viewHolder.iv_dream_2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(1, arrString);

				}
			});
			viewHolder.iv_dream_3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(2, arrString);

				}
			});
			// Slot 4 shows the third URL when there are four images and the fourth URL otherwise,
			// so a tap with four images opens index 2 and with five opens index 3.
			viewHolder.iv_dream_4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(arrString.length == 4 ? 2 : 3, arrString);

				}
			});
			// Same adjustment for slot 5: with four images it shows the fourth URL (index 3),
			// otherwise the fifth (index 4).
			viewHolder.iv_dream_5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(arrString.length == 4 ? 3 : 4, arrString);

				}
			});
			// From slot 6 on, the slot number minus one is the URL index, because slots 4 to 9
			// only hold the matching URL when there are five or more images.
			viewHolder.iv_dream_6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(5, arrString);

				}
			});
			viewHolder.iv_dream_7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(6, arrString);

				}
			});
			viewHolder.iv_dream_8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(7, arrString);

				}
			});
			viewHolder.iv_dream_9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageBrower(8, arrString);

				}
			});
		} else {

			// Activity rows take their badge date from the activity's own creation time in epoch
			// milliseconds, converted the same way as in the service branch.
			long ctime = sEntity.getAcCreateTime();
			Date c = new Date(ctime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(c);

			viewHolder.condition_date
					.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
			viewHolder.condition_month
					.setText("" + (calendar.get(Calendar.MONTH) + 1));
			viewHolder.condition_type
					.setText("活动");

			viewHolder.tv_condition_title.setText(sEntity.getAcname());

			// Start and finish times are formatted with Android's DateFormat using the pattern
			// shown, which puts the date before the time of day.
			viewHolder.ac_time_start.setText(""
					+ DateFormat.format("yyyy.MM.dd kk:mm",
							sEntity.getActivebegintime()));
			viewHolder.ac_time_finish.setText(""
					+ DateFormat.format("yyyy.MM.dd kk:mm",
							sEntity.getActiveendtime()));

			// When the first two address parts are equal, the first is dropped so the same name is
			// not shown twice; parts "A", "A", "B", "C" give "A B C", while "A", "D", "B", "C"
			// give "A D B C". getAcAddress1 must not return null, since equals is called on it.
			if (sEntity.getAcAddress1().equals(sEntity.getAcAddress2()))
				viewHolder.ac_address.setText(sEntity.getAcAddress2()
						+ " "
						+ sEntity.getAcAddress3()
						+ " "
						+ sEntity.getAcAddressDetail());
			else
				viewHolder.ac_address
						.setText(sEntity.getAcAddress1()
								+ " " + sEntity.getAcAddress2()
								+ " " + sEntity.getAcAddress3()
								+ " " + sEntity.getAcAddressDetail());

			// Activity rows show neither the service description nor a price unit, so both views
			// are hidden before the price text is chosen.
			viewHolder.service_desc.setVisibility(View.GONE);
			viewHolder.tv_service_price_unit.setVisibility(View.GONE);
			// The pay category picks the price text: 1 shows the fixed label, 2 shows the currency
			// string from resources followed by the price, and 3 puts "AA" before that; for
			// example category 3 with price 50 shows "AA", the currency string and "50". Any other
			// category leaves the price view with its layout text.
			if (sEntity.getAcPaycat() == 1) {
				viewHolder.tv_service_price.setText("免费");
			} else if (sEntity.getAcPaycat() == 2) {
				viewHolder.tv_service_price.setText(mContext
						.getResources().getString(R.string.rmb)
						+ sEntity.getAcPrice());
			} else if (sEntity.getAcPaycat() == 3) {
				viewHolder.tv_service_price.setText("AA"
						+ mContext.getResources().getString(R.string.rmb)
						+ sEntity.getAcPrice());
			}

			// Here the second counter shows the number of sign-ups instead of the purchase count
			// used for services, and the label beside it changes to match.
			viewHolder.tv_view_count.setText(""
					+ sEntity.getAcReadCount());
			viewHolder.tv_buy_count.setText(""
					+ sEntity.getAcInCount());
			viewHolder.tv_buy_type.setText("报名");

			// Activity rows never show images, so the single view and all three grid rows are
			// hidden.
			viewHolder.iv_dream.setVisibility(View.GONE);
			viewHolder.img_layout_1.setVisibility(View.GONE);
			viewHolder.img_layout_2.setVisibility(View.GONE);
			viewHolder.img_layout_3.setVisibility(View.GONE);

		}

		return convertView;
	}
	
	/**
	 * Opens ImagePagerActivity with the full URL array under "image_urls" and the tapped index
	 * under "image_index"; the index is expected to fall within the array, since each caller
	 * passes the index of the URL shown in the tapped slot.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * Plain holder for one row's child views, filled by findViewById in getView; none of its
	 * fields are reused between calls.
	 */
	public class ViewHolder {

		TextView condition_date;// 日
		TextView condition_month;// 月
		TextView condition_type;

		TextView tv_condition_title;
		TextView ac_time_start;
		TextView ac_time_finish;
		TextView ac_address;
		/**
		 * Shown for services only; the activity branch hides it.
		 */
		TextView service_desc;

		TextView tv_service_price;
		/**
		 * Unit after a positive service price; hidden for free services and for every activity
		 * row.
		 */
		TextView tv_service_price_unit;

		TextView tv_view_count;
		TextView tv_buy_count;
		/**
		 * Label beside the second counter, set to different fixed texts for service and activity
		 * rows.
		 */
		TextView tv_buy_type;

		/**
		 * Time block of a row, hidden for services and left at its layout visibility for
		 * activities.
		 */
		LinearLayout ll_time;

		/**
		 * The three grid rows; row one holds slots 1 to 3, row two slots 4 to 6 and row three
		 * slots 7 to 9.
		 */
		LinearLayout img_layout_1;
		LinearLayout img_layout_2;
		LinearLayout img_layout_3;

		/**
		 * Large view used only when a service entry has exactly one image.
		 */
		ImageView iv_dream;
		/**
		 * Grid cells 1 to 9 in reading order; cell n normally shows URL index n minus one, except
		 * that with four images cells 4 and 5 show indexes 2 and 3.
		 */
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
