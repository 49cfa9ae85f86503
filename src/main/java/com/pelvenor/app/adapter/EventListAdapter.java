/*
 * Binds a list of ActivityEntity records to list rows, filling each row with a picture, category
 * icon and color, title, time span, address, distance from the device, price, capacity and view
 * count. getView inflates a row only when no recycled view is offered, and caches the row's child
 * views in a ViewHolder stored as the row's tag. Every field is rebound on each call, so a
 * recycled row shows the current item. The like icon follows UserManager login state and
 * AgreeManager's record for the item. Tapping it either opens LoginActivity or sends an agree
 * request over the shared RequestQueue, and the callback adjusts the item's agree count and calls
 * notifyDataSetChanged to redraw.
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

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.RequestQueue;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.LoginActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.manager.AgreeManager;
import com.pelvenor.app.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so the adapter and the caller share
     * one list; changes made on either side show once notifyDataSetChanged runs.
     */
    private ArrayList<ActivityEntity> aList = new ArrayList<ActivityEntity>();
    /**
     * Handed to every AgreeManager.agree call made from a row's like button.
     */
    private RequestQueue queue; // http request
    private DisplayImageOptions options;
    private Bitmap roundcoverbitmap;

    public EventListAdapter(Context mContext,
            ArrayList<ActivityEntity> aList, RequestQueue queue) {
        // Keeps the given references as they are, so later changes the caller makes to the list
        // are seen here.
        this.mContext = mContext;
        this.aList = aList;
        this.queue = queue;

        options = new DisplayImageOptions.Builder().build();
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
        // The position doubles as the id, so an id refers to whatever item sits at that index
        // after addList or clearList.
        return position;
    }

    /**
     * Appends to the shared list without notifying; the caller must call notifyDataSetChanged so
     * the list view picks up the new rows.
     */
    public void addList(ArrayList<ActivityEntity> aList) {
        this.aList.addAll(aList);
    }
    
    /**
     * Empties the shared list in place without notifying, so getCount drops to 0 only once the
     * view is told to refresh.
     */
    public void clearList(){
        this.aList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        final ActivityEntity acEntity = aList.get(position);

        // A null convertView means no recycled row is available, so the layout is inflated and
        // each child is looked up once; the holder goes into the tag so reused rows skip
        // findViewById.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_event, null);

            viewHolder = new ViewHolder();
            viewHolder.ac_list_img = (ImageView) convertView
                    .findViewById(R.id.ac_list_pic);
            viewHolder.ac_list_redPackage = (ImageView) convertView
                    .findViewById(R.id.ac_list_redPackage);
            viewHolder.ac_list_cat_img = (ImageView) convertView
                    .findViewById(R.id.ac_list_cat_img);
            viewHolder.ac_list_praise = (ImageView) convertView
                    .findViewById(R.id.ac_list_praise);
            viewHolder.ac_list_title = (TextView) convertView
                    .findViewById(R.id.ac_list_title);
            viewHolder.ac_list_time = (TextView) convertView
                    .findViewById(R.id.ac_list_time);
            viewHolder.ac_list_addr = (TextView) convertView
                    .findViewById(R.id.ac_list_addr);
            viewHolder.ac_list_distance = (TextView) convertView
                    .findViewById(R.id.ac_list_distance);
            viewHolder.ac_list_price = (TextView) convertView
                    .findViewById(R.id.ac_list_price);
            viewHolder.ac_list_amount = (TextView) convertView
                    .findViewById(R.id.ac_list_amount);
            viewHolder.ac_list_browsed = (TextView) convertView
                    .findViewById(R.id.ac_list_browsed_num);
            viewHolder.ac_list_cat_name = (TextView) convertView
                    .findViewById(R.id.ac_list_cat_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 点赞
        if (UserManager.getInstance().isLogin()) {
            // Only a logged-in user whose AgreeManager record marks this acid as agreed sees the
            // selected icon; logged-out rows always get the plain icon.
            if (AgreeManager.getInstance().isAgreed(acEntity.getAcid(), "acid")) {
                viewHolder.ac_list_praise
                        .setImageResource(R.drawable.interested_selected);
            } else {
                viewHolder.ac_list_praise
                        .setImageResource(R.drawable.interested);
            }
        } else {// 未登陆
            viewHolder.ac_list_praise.setImageResource(R.drawable.interested);
        }
        
        // Clearing first stops a recycled row from showing the previous item's picture while
        // ImageLoader fetches this item's picture, which is requested by the item's uid.
        viewHolder.ac_list_img.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(
                "http://api.events.example/v3/api?protocol=10008&a="
                        + acEntity.getUid(), viewHolder.ac_list_img);// 图片

        setActivityCatalogImg(acEntity.getCatid());

        // 红包标识
        if(acEntity.getRedpacket()>0){
            viewHolder.ac_list_redPackage.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between items with and without a red packet.
            viewHolder.ac_list_redPackage.setVisibility(View.INVISIBLE);
        }

        // 分类图标
        switch (acEntity.getCatid()) {
        // Each catid from 1 to 8 picks an icon and a matching accat color for the category name;
        // 7, 8 and unknown values all use the school icon, and 8 and unknown values share color 8,
        // so catid 9 renders exactly like 8.
        case 2:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_outdoor));
            viewHolder.ac_list_cat_name.setTextColor(mContext  
                    .getResources().getColor(R.color.accat_color2));  
            break;
        case 4:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_party));
            viewHolder.ac_list_cat_name.setTextColor(mContext
                    .getResources().getColor(R.color.accat_color4));
            break;
        case 1:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_shop));
            viewHolder.ac_list_cat_name.setTextColor(mContext
                    .getResources().getColor(R.color.accat_color1));
            break;
        case 7:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_school));
            viewHolder.ac_list_cat_name.setTextColor(mContext
                    .getResources().getColor(R.color.accat_color7));
            break;
        case 6:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_share));
            viewHolder.ac_list_cat_name.setTextColor(mContext
                    .getResources().getColor(R.color.accat_color6));
            break;
        case 5:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_diy));
            viewHolder.ac_list_cat_name.setTextColor(mContext  
                    .getResources().getColor(R.color.accat_color5));
            break;
        case 8:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_school));
            viewHolder.ac_list_cat_name.setTextColor(mContext
                    .getResources().getColor(R.color.accat_color8));
            break;
        case 3:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(R.drawable.discover_cat_tour));
            viewHolder.ac_list_cat_name.setTextColor(mContext
                    .getResources().getColor(R.color.accat_color3));
            break;
        default:
            viewHolder.ac_list_cat_img.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.discover_cat_school));
            viewHolder.ac_list_cat_name.setTextColor(mContext
                    .getResources().getColor(R.color.accat_color8));
            break;
        }

        viewHolder.ac_list_title.setText(acEntity.getAcname());// 标题
        viewHolder.ac_list_browsed.setText(acEntity.getReadcount() + "人看过");// 浏览人数
        viewHolder.ac_list_cat_name.setText(acEntity.getCatname());// 标签
        
        // The device position comes from the static MainActivity.alocation; while it is null the
        // row shows the location-failed text instead of a distance.
        if (null != MainActivity.alocation) {
            // Latitude and longitude are strings on the entity, so a null or malformed value
            // throws from parseDouble and is caught here. AMap's line distance is in metres and is
            // divided by 1000 to get kilometres.
            try {
                float distance;
                // 距离计算
                distance = AMapUtils.calculateLineDistance(
                        MainActivity.alocation,
                        new LatLng(Double
                                .parseDouble(acEntity.getLatitude()), Double
                                .parseDouble(acEntity.getLongitude()))) / 1000;
                // The #0.00 pattern keeps at least one integer digit and exactly two decimals, so
                // 350 m gives 0.35km and 1500 m gives 1.50km.
                DecimalFormat df = new DecimalFormat("#0.00");    
                viewHolder.ac_list_distance.setText(String.valueOf(df.format(distance)) 
                        + "km");
                
            } catch (Exception e) {
                e.printStackTrace();               
            }
        }else{
            viewHolder.ac_list_distance.setText("定位失败");// 距离
        }
        
        // The two address parts are joined with a hyphen; a null part is printed as the text null
        // by string concatenation.
        viewHolder.ac_list_addr.setText(acEntity.getAddress2() + "-"
                + acEntity.getAddress3());// 活动地址

        // 价格：1 免费，2 收费，3 AA
        if (acEntity.getPaycat() == 1) {
            // paycat 1 shows the free label, 2 shows the currency string followed by the price,
            // and 3 is the AA case handled below.
            viewHolder.ac_list_price.setText("免费");
        } else if (acEntity.getPaycat() == 2) {
            viewHolder.ac_list_price.setText(mContext.getResources().getString(R.string.rmb)
                    + acEntity.getPrice());
        } else if(acEntity.getPaycat() == 3){
            // For AA a price of 0 shows AA alone, while a price of 20 shows AA, then the currency
            // string, then 20.
            if(acEntity.getPrice() == 0){
                viewHolder.ac_list_price.setText("AA");
            }else{
                viewHolder.ac_list_price.setText("AA"+
                       mContext.getResources().getString(R.string.rmb)
                       + acEntity.getPrice());
            }
        }

        // 数量
        if (acEntity.getExperiencecount() == 0) {
            // An experience count of 0 means no participant limit and shows that label; any other
            // count is shown with the people suffix.
            viewHolder.ac_list_amount.setText("不限");
        } else {
            viewHolder.ac_list_amount.setText(acEntity
                    .getExperiencecount() + "人");
        }

        // 活动时间
        long timeBegin = Long.parseLong(acEntity.getActivebegintime()) * 1000;
        // Both times are stored as strings of Unix seconds and multiplied by 1000 because
        // DateFormat.format takes milliseconds; a non-numeric string throws NumberFormatException
        // out of getView.
        long timeEnd = Long.parseLong(acEntity.getActiveendtime()) * 1000;
        // Renders the span as month.day hour:minute for the start, a dash, then the same pattern
        // for the end.
        viewHolder.ac_list_time.setText(DateFormat.format("MM.dd kk:mm",
                timeBegin).toString()
                + " - "
                + DateFormat.format("MM.dd kk:mm", timeEnd).toString());
        // 浏览人数
        viewHolder.ac_list_browsed
                .setText(acEntity.getReadcount() + "人看过");

        // 喜爱
        viewHolder.ac_list_praise.setOnClickListener(new View.OnClickListener() {

            // The listener is replaced on every bind, so a recycled row's button acts on the item
            // now shown, captured as the final acEntity.
            @Override
            public void onClick(View v) {
                // Login and agree state are read again at tap time rather than taken from when the
                // row was bound; logged-out taps open LoginActivity and send no request.
                if (UserManager.getInstance().isLogin()) {
                    if (AgreeManager.getInstance().isAgreed(
                            acEntity.getAcid(), "acid")) {

                        // An item already agreed gets the same agree call, and here a false result
                        // counts as a successful removal. The count drops by one and
                        // notifyDataSetChanged rebinds the row, which reads isAgreed again to
                        // choose the icon.
                        AgreeManager.getInstance().agree(
                                acEntity.getAcid(),
                                "acid",
                                new AgreeManager.AgreeResultListener() {

                                    @Override
                                    public void onAgreeResult(
                                            boolean result) {
                                        if (!result) {
                                            // 取消喜爱成功
                                            acEntity.setAgreecount(acEntity
                                                    .getAgreecount() - 1);
                                            notifyDataSetChanged();
                                            Toast.makeText(
                                                    mContext,
                                                    "已取消",
                                                    500)
                                                    .show();
                                        }

                                    }
                                }, queue);
                    } else {

                        // For an item not yet agreed, a true result means the agree succeeded, so
                        // the count rises by one and the list redraws. acEntity is the same object
                        // held in aList, so the new count persists across rebinds.
                        AgreeManager.getInstance().agree(
                                acEntity.getAcid(),
                                "acid",
                                new AgreeManager.AgreeResultListener() {

                                    @Override
                                    public void onAgreeResult(
                                            boolean result) {
                                        if (result) {
                                            // 喜爱成功
                                            acEntity.setAgreecount(acEntity
                                                    .getAgreecount() + 1);
                                            notifyDataSetChanged();
                                            Toast.makeText(
                                                    mContext,
                                                    "已收藏",
                                                    500)
                                                    .show();
                                        }
                                    }
                                }, queue);
                    }
                } else {
                    // 未登录
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                }
            }
        });
        return convertView;
    }

    private void setActivityCatalogImg(int catid) {
        switch (catid) {
        case 2:
            break;
        case 4:

            break;
        case 1:

            break;
        case 7:

            break;
        case 6:

            break;
        case 5:

            break;
        case 8:

            break;
        case 3:

            break;
        }
    }


    /**
     * Caches one row's child views; an instance is created once per inflated row and read back
     * from the row's tag on every later bind.
     */
    public class ViewHolder {
        ImageView ac_list_img;
        ImageView ac_list_redPackage;
        ImageView ac_list_cat_img;// 标签
        ImageView ac_list_praise;// 喜爱
        TextView ac_list_title;
        TextView ac_list_time;
        TextView ac_list_addr;
        TextView ac_list_distance;
        TextView ac_list_price;
        TextView ac_list_amount;
        TextView ac_list_browsed;
        TextView ac_list_cat_name;
    }
}
