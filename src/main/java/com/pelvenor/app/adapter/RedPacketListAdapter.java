/*
 * Fills a list of red packet grab records, one row per record with the grabber's round avatar,
 * name, grab time and amount. Rows reuse their views through a ViewHolder stored in each row's
 * tag. The logged-in user's own row uses that user's image source when it is set; every other
 * avatar loads from the server by uid. Tapping the avatar of anyone but the logged-in user opens
 * that person's page.
 */
package com.pelvenor.app.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.MainPagePerson;
import com.pelvenor.app.entity.RedPacketRecordEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RedPacketListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter and caller
	 * share one list.
	 */
	private ArrayList<RedPacketRecordEntity> rpList = new ArrayList<RedPacketRecordEntity>();
	private RequestQueue queue;
	private DisplayImageOptions options;
	
	public RedPacketListAdapter(Context context,
			ArrayList<RedPacketRecordEntity> rpList, RequestQueue queue) {
		super();
		mContext = context;
		this.rpList = rpList;
		this.queue = queue;
		// Avatars are not written to the disk cache, so each load comes from memory or the
		// network.
		options = new DisplayImageOptions.Builder().cacheOnDisk(false)
				.build();
	}

	@Override
	public int getCount() {
		return rpList.size();
	}

	@Override
	public Object getItem(int position) {
		return rpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it is not stable when the list changes.
		return position;
	}
	
	public void addList(ArrayList<RedPacketRecordEntity> rpList) {
		// Appends to the shared list; already shown rows keep their order.
		this.rpList.addAll(rpList);
	}
	
	public void clearList() {
		rpList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RedPacketRecordEntity rpEntity = rpList.get(position);
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is offered; otherwise its holder comes
		// back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = inflater.inflate(R.layout.red_packet_list_item, null);
    		
    		viewHolder = new ViewHolder();
    		viewHolder.userImage = (CircularImageView)convertView.findViewById(R.id.rp_image);
    		viewHolder.name = (TextView) convertView.findViewById(R.id.rp_user_name);
    		viewHolder.time = (TextView) convertView.findViewById(R.id.rp_time);
    		viewHolder.count = (TextView) convertView.findViewById(R.id.rp_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Without an own image source, the avatar is fetched from the server by uid
		if (UserManager.getInstance().isLogin() && rpEntity.getUid() == UserManager.getInstance().getUserInfo().getUid()) {
			// An empty image source for the logged-in user falls back to the same uid request used
			// for other users.
			if ("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
				ImageLoader.getInstance().displayImage(
						"http://api.app.example/v3/api?protocol=10008&a=" + UserManager.getInstance().getUserInfo().getUid(), viewHolder.userImage, options);
			} else {
				ImageLoader.getInstance().displayImage(
						UserManager.getInstance().getUserInfo().getImgsrc(), viewHolder.userImage, options);
			}
		} else {
			ImageLoader.getInstance().displayImage(
					"http://api.app.example/v3/api?protocol=10008&a=" + rpEntity.getUid(), viewHolder.userImage, options);
		}
		
		viewHolder.name.setText(rpEntity.getUsername());
		// The grab time is parsed as seconds and turned into milliseconds, so "1500000000" becomes
		// 1500000000000. A non-numeric value makes parseLong throw.
		long time = Long.parseLong(rpEntity.getGrabtime()) * 1000;
		viewHolder.time.setText(DateFormat.format("yyyy/MM/dd    kk:mm", time));
		// The amount is shown with a fixed unit suffix.
		viewHolder.count.setText(rpEntity.getCount() + "趴币");
		
		viewHolder.userImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The uid check is repeated at click time, so the logged-in user's own avatar does
				// nothing.
				if (UserManager.getInstance().isLogin() && rpEntity.getUid() == UserManager.getInstance().getUserInfo().getUid()) {
		    		return;
				}
				mContext.startActivity(MainPagePerson.getIntent2Me(mContext, rpEntity.getUid(), rpEntity.getUsername()));
			}
		});
		return convertView;
	}
	
	public class ViewHolder {
		CircularImageView userImage;
		TextView name;
		TextView time;
		TextView count;
	}

}
