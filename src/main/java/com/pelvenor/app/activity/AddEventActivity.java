/*
 * Drives the screen where a user composes and publishes a map event: title, start and end time,
 * location, event type, cover image, number of days shown on the map, and extra options. Almost
 * all form state lives in public static fields, so it outlives this activity instance. onCreate
 * rebuilds the views from those statics, onResume re-renders the summary rows each time the screen
 * comes back to the front, and onDestroy copies the address and title text back. Submitting checks
 * the fields in a fixed order, signs a parameter map and sends it through apiQueue. On success the
 * statics are reset and the screen closes.
 */
package com.pelvenor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.IdentifyRequestEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.IdentifyRequest;
import com.pelvenor.app.network.api.PublishActiveRequest;
import com.pelvenor.app.network.api.UploadActivityImgRequest;
import com.pelvenor.app.util.BitmapUtil;
import com.pelvenor.app.util.DateUtils;
import com.pelvenor.app.util.MD5Util;
import com.pelvenor.app.util.TakePictureUtil;
import com.pelvenor.app.util.ToastUtil;
import com.pelvenor.app.widget.timepicker.SlideDateTimeListener;
import com.pelvenor.app.widget.timepicker.SlideDateTimePicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the geocode listener so that the reverse-geocode query started in onCreate reports
 * back to onRegeocodeSearched, which fills the detailed-address line.
 */
public class AddEventActivity extends PPBaseActivity implements GeocodeSearch.OnGeocodeSearchListener{

    private View previewView;
    LinearLayout setRedPacket;
    LinearLayout setAttention;
    LinearLayout setPhone;
    LinearLayout setAmount;
    private TextView paytype;
    private TextView payabout;
    private EditText paydetail;
    private View view,backView;
    private TextView mTextView;
    /** 时间显示格式 */
    private SimpleDateFormat mFormatter;
    /**
     * Single shared picker callback for both time rows; it tells them apart through mView, which
     * each row's click handler sets just before opening the picker.
     */
    private SlideDateTimeListener listener;
    /**
     * The time row whose click opened the picker; onDateTimeSet switches on its id, so it must be
     * assigned before show() is called.
     */
    private View mView;
    /**
     * Epoch milliseconds, null until chosen; static so a chosen time survives leaving and
     * re-entering the screen, and reset to null by clearActivity.
     */
    public static Long startTime;
    public static Long finishTime;
    /**
     * Shared form state read by onCreate, onResume and submintOrder; the empty-string defaults
     * matter because onResume calls userPhone.length() and userDesc.length() without a null check.
     */
    public static String largeAddr_="",detailAddr_,area_,city_,province_,userPhone="",userDesc="",upLoadbannerImgUrl,price,html="",themTitle="";
    /**
     * Static view references; onDestroy copies their text into the string statics while they are
     * non-null, and clearActivity nulls them so that copy is skipped after a successful publish.
     */
    public static TextView largeAddr,detailAddr;
    /**
     * Chosen event coordinates; null means no location yet, which makes onCreate seed it from
     * MainActivity.aLocation and start a reverse geocode.
     */
    public static LatLng positon;
    public static List<HashMap<String,String>> memList;
    /**
     * onResume treats payTT 1 as free and 3 as AA, and any other value as priced. upLinePer 0
     * means no participant cap. showDayNum is the number of display days; each day costs 5, so 3
     * days shows 15.
     */
    public static int payTT=1,//免费
            upLinePer=0,//不限
            redP=0,
            redM=0,
            showDayNum=1,
            activeType=0;
    /**
     * Holds the tag string of the highlighted type button; onCreate compares it with each button's
     * tag to restore the highlight, and submission requires it to be non-blank.
     */
    public static String eventTypeSelected;
    private Button eventTypeShop,eventTypeOutdoor,eventTypeTour,eventTypeParty,eventTypeDiy,eventTypeShare,eventTypeSchool;
    private LinearLayout eventAddr,ll_paytype;
    /**
     * Created only when a device location exists and no position is stored, so it stays null
     * otherwise.
     */
    private GeocodeSearch geocoderSearch;
    Intent intent;
    Bundle bundle ;
    /**
     * Text field for display days; the minus and plus buttons and submintOrder all parse it, so it
     * may hold user-typed or empty text.
     */
    EditText dateE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
       //在ScrollView的点击事件里设置
        ScrollView viewS = (ScrollView) findViewById(R.id.scrollView);
        // Letting the scroll view take focus ahead of its children, and take it on touch, moves
        // focus away from the text fields when the user touches elsewhere; returning false leaves
        // the touch to scroll normally.
        viewS.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        viewS.setFocusable(true);
        viewS.setFocusableInTouchMode(true);
        viewS.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            v.requestFocusFromTouch();
            return false;
            }
        });
        // Reverse-geocodes the last known device location within a 1000 metre radius, only on a
        // first visit (positon still null); the answer arrives asynchronously in
        // onRegeocodeSearched.
        if(MainActivity.aLocation!=null&&positon==null){
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(MainActivity.aLocation.getLatitude(), MainActivity.aLocation.getLongitude()), 1000, "autonavi"));
        }
        dateE = (EditText) findViewById(R.id.add_event_display);
        intent = getIntent();
        bundle = intent.getExtras();
        view = getWindow().getDecorView();
        // Minute-precision format used both for display and, through DateUtils, for turning the
        // chosen date back into the stored millisecond value.
        mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        listener = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                switch (mView.getId()) {
                    case R.id.add_event_start_time:///开始时间
                        mTextView = (TextView) getWindow().findViewById(R.id.add_event_start_time);
                        // A start time in the past is pulled forward to the current moment before
                        // it is shown and stored.
                        if(date.getTime()<new Date().getTime()){
                            date=new Date();
                            mTextView.setText(mFormatter.format(date));
                        }else{
                            mTextView.setText(mFormatter.format(date));
                        }
                        // The stored start is derived from the formatted minute-level text rather
                        // than from date directly, so it follows what the row displays.
                        startTime = DateUtils.getMyStringToDate(mFormatter.format(date));
                        break;
                    case R.id.add_event_finish_time:///结束时间
                        // An end time can only be set once a start exists, because the one-day
                        // rule below measures from startTime.
                        if(startTime==null){
                            Toast.makeText(mContext, "请先设置开始时间", Toast.LENGTH_LONG).show();
                        }else{
                            mTextView = (TextView) getWindow().findViewById(R.id.add_event_finish_time);
                            // Ends more than one day after the start are kept. Otherwise the end
                            // becomes the chosen date plus one day. Example: start 10:00, pick
                            // 20:00 the same day, a 10 hour gap, so the end is set to 20:00 the
                            // next day.
                            long dateTem=date.getTime()-startTime;
                            if( dateTem>60*60*24*1000){
                                mTextView.setText(mFormatter.format(date));
                                finishTime = DateUtils.getMyStringToDate(mFormatter.format(date));
                            }else{
                                finishTime=date.getTime()+60*60*24*1000;
                                mTextView.setText(mFormatter.format(new Date(finishTime)));
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onDateTimeCancel() {

            }
        };

        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        // The image loader is initialised here, before any displayImage call in this class,
        // including the cover restore further down onCreate.
        ImageLoader.getInstance().init(configuration);
        backView = findViewById(R.id.event_back_btn);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleE=(TextView) findViewById(R.id.text_notuse);
        // Requesting focus on this view at start-up keeps the editable fields from receiving
        // initial focus.
        titleE.requestFocus();

        // 选择封面照片
        RelativeLayout coverLayout = (RelativeLayout) getWindow()
                .findViewById(R.id.add_event_cover);
        coverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 从相册取图片
                Intent picture = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Opens the gallery; the picked image comes back through onActivityResult, which
                // only checks resultCode, not this request code 1000.
                startActivityForResult(picture, 1000);
            }
        });
        // 开始时间
        TextView startTimeTV = (TextView) getWindow().findViewById(
                R.id.add_event_start_time);
        startTimeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mView = arg0;
                // Both pickers open on the current time in 24-hour mode, whatever value the row
                // already shows.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#9175FE")).build()
                        .show();
            }
        });
        // 结束时间
        TextView finishTimeTV = (TextView) getWindow().findViewById(
                R.id.add_event_finish_time);
        finishTimeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mView = arg0;
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#9175FE")).build()
                        .show();
            }
        });

        eventTypeShop=(Button)findViewById(R.id.add_event_type_shop);
        eventTypeOutdoor=(Button)findViewById(R.id.add_event_type_outdoor);
        eventTypeTour=(Button)findViewById(R.id.add_event_type_tour);
        eventTypeParty=(Button)findViewById(R.id.add_event_type_party);
        eventTypeDiy=(Button)findViewById(R.id.add_event_type_diy);
        eventTypeShare=(Button)findViewById(R.id.add_event_type_share);
        eventTypeSchool=(Button)findViewById(R.id.add_event_type_school);

        //点击类型
        View.OnClickListener typeBtnListener=new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The shop type needs a server-side check of the user's store status before it can
                // be selected; every other type is selected immediately.
                if (v.getId() == R.id.add_event_type_shop) {
                    showProgressDialog();
                    IdentifyRequest ir = new IdentifyRequest(UserManager.getInstance().getUserInfo().getUid(),new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            dissmissProgressDialog();
                            System.out.println(response.toString());
                            Gson gson = new Gson();
                            IdentifyRequestEntity recordJson = gson.fromJson(response.toString(), IdentifyRequestEntity.class);
                            // Selection happens only when the response has result 1 and
                            // isStoreOwner 1. isStoreOwner 2 means the store is not verified, and
                            // any other combination is reported as a failed check.
                            if (recordJson.getResult() == 1 && recordJson.getIsStoreOwner() == 1) {
                                Button clickBtn = (Button) findViewById(v.getId());
                                // ClearSelect resets all seven buttons first, so exactly one type
                                // is highlighted at a time.
                                ClearSelect();
                                clickBtn.setBackgroundColor(getResources().getColor(R.color.pinpa));
                                clickBtn.setTextColor(getResources().getColor(R.color.white));
                                // The selected value is the button's tag, not its text; submission
                                // sends this tag as "x".
                                eventTypeSelected = v.getTag().toString();
                                System.out.println("eventTypeSelected="+eventTypeSelected);
                            } else if (recordJson.getResult() == 1 && recordJson.getIsStoreOwner() == 2) {
                                Toast.makeText(mContext, "您尚未认证店铺", 300).show();
                            } else {
                                Toast.makeText(mContext, "验证失败，请重新验证", 300).show();
                            }
                        }
                    });
                    // Nothing is selected until the queued request answers, so tapping another
                    // type meanwhile can be overridden when the shop check returns.
                    apiQueue.add(ir);
                } else {
                    Button clickBtn = (Button) findViewById(v.getId());
                    ClearSelect();
                    clickBtn.setBackgroundColor(getResources().getColor(R.color.pinpa));
                    clickBtn.setTextColor(getResources().getColor(R.color.white));
                    eventTypeSelected = v.getTag().toString();
                    System.out.println("eventTypeSelected="+eventTypeSelected);
                }
            }
        };
        eventTypeShop.setOnClickListener(typeBtnListener);
        eventTypeOutdoor.setOnClickListener(typeBtnListener);
        eventTypeTour.setOnClickListener(typeBtnListener);
        eventTypeParty.setOnClickListener(typeBtnListener);
        eventTypeDiy.setOnClickListener(typeBtnListener);
        eventTypeShare.setOnClickListener(typeBtnListener);
        eventTypeSchool.setOnClickListener(typeBtnListener);
        //地址
        eventAddr=(LinearLayout)findViewById(R.id.event_addr_ll);
        eventAddr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddEventActivity.this, AddEventLocationActivity.class);
                // Opens the location screen with a plain startActivity; no result comes back here,
                // and the address rows are refreshed from the statics when this activity is
                // recreated.
                startActivity(intent);
            }
        });

        paytype=(TextView) findViewById(R.id.paytype);
        payabout=(TextView) findViewById(R.id.paytype_about);
        paydetail=(EditText) findViewById(R.id.paytype_detail);
        detailAddr=(TextView) findViewById(R.id.add_event_position);
        largeAddr=(TextView) findViewById(R.id.add_event_position_district);
        // Restores a cover uploaded on an earlier visit, since upLoadbannerImgUrl is static.
        if(upLoadbannerImgUrl!=null&&upLoadbannerImgUrl.length()>0)
            ImageLoader.getInstance().displayImage(upLoadbannerImgUrl, (ImageView) findViewById(R.id.add_event_cover_img));

        if(startTime!=null){
            // On re-entry, a stored start that is now in the past is moved to the current time,
            // the same rule the picker applies.
            if(startTime<new Date().getTime()){
                startTime= new Date().getTime();
                ((TextView)getWindow().findViewById(R.id.add_event_start_time)).setText(mFormatter.format(new Date(startTime)));
            }else{
                ((TextView)getWindow().findViewById(R.id.add_event_start_time)).setText(mFormatter.format(new Date(startTime)));
            }
        }

        if(finishTime!=null){
            // On re-entry, the end must still be at least one day from now. Example: an end 5
            // hours away is replaced with now plus 24 hours and redisplayed.
            if(finishTime-new Date().getTime()<60*60*24*1000){
                finishTime=new Date().getTime()+60*60*24*1000;
                ((TextView)getWindow().findViewById(R.id.add_event_finish_time)).setText(mFormatter.format(new Date(finishTime)));
            }else{
                ((TextView)getWindow().findViewById(R.id.add_event_finish_time)).setText(mFormatter.format(new Date(finishTime)));
            }
        }
        // Re-applies the highlight for the stored event type; with eventTypeSelected null no tag
        // matches, so every button keeps its layout styling.
        Button[] bus={eventTypeShop,eventTypeOutdoor,eventTypeTour,eventTypeParty,eventTypeDiy,eventTypeShare,eventTypeSchool};
        for(Button bu:bus){
            if(bu.getTag().equals(eventTypeSelected)){
                ClearSelect();
                bu.setBackgroundColor(getResources().getColor(R.color.pinpa));
                bu.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // A stored position means the address text was saved earlier, so it is shown again.
        // Otherwise the province, city, district and coordinates are seeded from the device
        // location, and the detail line waits for the reverse geocode.
        if(positon!=null){
            detailAddr.setText(detailAddr_);
            largeAddr.setText(largeAddr_);
        }else{
            if(MainActivity.aLocation!=null){
                System.out.println("1=="+MainActivity.aLocation.toStr());
                System.out.println("2=="+MainActivity.aLocation.toString());
                // positon is set here as well as in the geocode guard above, so a later onCreate
                // skips the reverse geocode.
                positon=new LatLng(MainActivity.aLocation.getLatitude(),MainActivity.aLocation.getLongitude());
                province_=MainActivity.aLocation.getProvince();
                city_= MainActivity.aLocation.getCity();
                area_= MainActivity.aLocation.getDistrict();
                detailAddr.setText("定位中…");
                largeAddr.setText( MainActivity.aLocation.getCity()+MainActivity.aLocation.getDistrict());
            }
        }

        ((EditText) findViewById(R.id.add_event_title)).setText( themTitle);
        ((EditText) findViewById(R.id.add_event_display)).setText(showDayNum+"");
        ((TextView) findViewById(R.id.event_display_time_tv)).setText("(需要消耗"+showDayNum*5+"趴币)");
    }

    /**
     * Copies the visible address and title text into the statics so the next instance of this
     * screen can show them again.
     */
    @Override
    protected void onDestroy() {

        if(detailAddr!=null ){
            detailAddr_=detailAddr.getText().toString();
        }
        if(largeAddr!=null){
            largeAddr_=largeAddr.getText().toString();
            // The title is saved only inside the largeAddr check, so after clearActivity has
            // nulled largeAddr the cleared empty title is kept.
            themTitle = ((EditText) findViewById(R.id.add_event_title)).getText().toString();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so each summary row reflects the current static
        // values.
        if(html!=null&&html.trim().length()>0)
            ((TextView)findViewById(R.id.event_detail)).setText("编辑");
        else
            ((TextView)findViewById(R.id.event_detail)).setText("未编辑");
        // Price display: payTT 1 is free. payTT 3 shows "AA" plus the price when the price is
        // positive. Any other value shows only the price, and the row keeps its previous text when
        // no positive price is set.
        if(payTT==1){
            paytype.setText("免费");
        }else if(payTT==3){
            if(price!=null&&Integer.parseInt(price)>0){
                paytype.setText("AA ￥"+price);
            }else{
                paytype.setText("AA");
            }
        }else{
            if(price!=null&&Integer.parseInt(price)>0){
                paytype.setText("￥"+price);
            }
        }

        // A cap of 0 or less is shown as unlimited.
        if(upLinePer>0)
            ((TextView)findViewById(R.id.event_amount)).setText(upLinePer+"");
        else
            ((TextView)findViewById(R.id.event_amount)).setText("不限");
        if(userPhone.length()<=0)
            ((TextView)findViewById(R.id.event_contact)).setText("未填写");
        else
            ((TextView)findViewById(R.id.event_contact)).setText(userPhone);
        if(userDesc.length()<=0)
            ((TextView)findViewById(R.id.event_attentions)).setText("未编辑");
        else
            ((TextView)findViewById(R.id.event_attentions)).setText("编辑");
        ((TextView)findViewById(R.id.event_redpacket_num)).setText(redP+"个");

    }



    /**
     * Restores the default background and text colour on all seven type buttons; callers then
     * highlight the one chosen.
     */
    private void ClearSelect(){
        eventTypeShop.setBackgroundColor(getResources().getColor(R.color.add_event_type_btn_default));
        eventTypeOutdoor.setBackgroundColor(getResources().getColor(R.color.add_event_type_btn_default));
        eventTypeTour.setBackgroundColor(getResources().getColor(R.color.add_event_type_btn_default));
        eventTypeParty.setBackgroundColor(getResources().getColor(R.color.add_event_type_btn_default));
        eventTypeDiy.setBackgroundColor(getResources().getColor(R.color.add_event_type_btn_default));
        eventTypeShare.setBackgroundColor(getResources().getColor(R.color.add_event_type_btn_default));
        eventTypeSchool.setBackgroundColor(getResources().getColor(R.color.add_event_type_btn_default));

        eventTypeShop.setTextColor(getResources().getColor(R.color.add_event_btn_font));
        eventTypeOutdoor.setTextColor(getResources().getColor(R.color.add_event_btn_font));
        eventTypeTour.setTextColor(getResources().getColor(R.color.add_event_btn_font));
        eventTypeParty.setTextColor(getResources().getColor(R.color.add_event_btn_font));
        eventTypeDiy.setTextColor(getResources().getColor(R.color.add_event_btn_font));
        eventTypeShare.setTextColor(getResources().getColor(R.color.add_event_btn_font));
        eventTypeSchool.setTextColor(getResources().getColor(R.color.add_event_btn_font));
    }

    //显示相册上传的图片
    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; cancelling leaves the current cover unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String str = uri.getScheme();
            File file = null;
            // A file URI gives a direct path, while a content URI is first resolved to a file
            // path. Either way BitmapUtil.compressFile produces the file to upload, and file stays
            // null for other schemes or an unresolved path.
            if (str.equalsIgnoreCase("file")) {
                String path = uri.getPath();
                file = BitmapUtil.compressFile(path);
            } else if (str.equals("content")) {
                String fileStr = TakePictureUtil.getImageFilePathName(uri,
                        this);
                System.out.println(fileStr);

                if (fileStr != null) {
                    file = BitmapUtil.compressFile(fileStr);
                }

                System.out.println(uri.getPath());
            }
            System.out.println("==========" + str);
            showProgressDialog();
            // Uploads the chosen image with the user id; the cover URL is only stored once the
            // server answers.
            new UploadActivityImgRequest(UserManager.getInstance().getUserInfo().getUid(), file, new Response.Listener<JSONObject>() {


                @Override
                public void onResponse(final JSONObject response) {
                    dissmissProgressDialog();
                    // The view update and toast are posted to the UI thread before ImageView or
                    // Toast is touched.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Only result 1 replaces upLoadbannerImgUrl with the returned
                                // "imgsrc"; other results leave the previous cover in place
                                // without a message.
                                if(response.getInt("result")==1){
                                    upLoadbannerImgUrl=response.getString("imgsrc");
                                    ImageLoader.getInstance().displayImage(upLoadbannerImgUrl, (ImageView) findViewById(R.id.add_event_cover_img));
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            },null);
        }
    }

    /**
     * Dispatches form clicks by view id; most entries open a sub-screen with extra "from" set to
     * "event".
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 预览
            case R.id.event_preview:
                 // Saves the typed title before opening the preview, so that screen can read the
                 // current title from themTitle.
                 themTitle = ((EditText) findViewById(R.id.add_event_title)).getText().toString();
                Intent preIntent = new Intent(mContext, PreShowOngoingAcDetail.class);
                startActivity(preIntent);
                break;

            // 减
            case R.id.desNum:
                // A cleared (or overlong) field counts from 0.
                if (!dateE.getText().toString().trim().matches("\\d{1,9}")) {
                    dateE.setText("0");
                }
                int nowNum = Integer.parseInt(dateE.getText().toString().trim());
                // The count never goes below 1. Example: "1" or an empty field both end up as 1
                // with a warning, while "4" becomes 3 and shows a cost of 15.
                if (nowNum <= 1) {
                    Toast.makeText(mContext, "活动最少展示天数为1天", Toast.LENGTH_LONG).show();
                    dateE.setText("1");
                    showDayNum=1;
                    ((TextView) findViewById(R.id.event_display_time_tv)).setText("(需要消耗"+showDayNum*5+"趴币)");
                } else {
                    dateE.setText(--nowNum + "");
                    showDayNum=nowNum;
                    ((TextView) findViewById(R.id.event_display_time_tv)).setText("(需要消耗"+showDayNum*5+"趴币)");
                }
                break;
            //加
            case R.id.addNum:
                // Same reset as for decrement, so an empty or non-numeric field plus one gives 1.
                if (!dateE.getText().toString().trim().matches("\\d{1,9}")) {
                    dateE.setText("0");
                }
                int nowNum_ = Integer.parseInt(dateE.getText().toString().trim());
                // Example: "2" becomes 3, showDayNum becomes 3 and the cost line shows 15.
                dateE.setText(++nowNum_ + "");
                showDayNum=nowNum_;
                ((TextView) findViewById(R.id.event_display_time_tv)).setText("(需要消耗"+showDayNum*5+"趴币)");
                break;
            // 提交
            case R.id.add_event_submit:
                submintOrder();
                break;

            /**
             * 更多
             */
            case R.id.add_event_paytype:
                startActivity(new Intent(this, AddEventPayTypeSelect.class));
                break;
            case R.id.add_event_detail:
                // The title and member list are handed to the detail editor through statics before
                // it is started.
                themTitle = ((EditText) findViewById(R.id.add_event_title)).getText().toString();
                PublishActiveActivity.memList=memList;
                Intent detailIntent=new Intent(mContext, PublishActiveActivity.class);
                detailIntent.putExtra("from","event");
                startActivity(detailIntent);
                break;
            case R.id.add_event_amount:
                Intent data = new Intent(mContext,AddEventAmountActivity.class);
                data .putExtra("from","event");
                startActivity(data);
                    break;
            case R.id.add_event_redpacket:
                Intent redIntent=new Intent(mContext,SetRedPackage.class);
                redIntent.putExtra("from","event");
                startActivity(redIntent);

                break;
            case R.id.add_event_contact:
                Intent phoneIntent = new Intent(mContext,AddEventContactActivity.class);
                phoneIntent.putExtra("from","event");
                startActivity(phoneIntent);
                break;
            case R.id.add_event_attentions:
                Intent attentionIntent = new Intent(mContext,AddEventAttentionActivity.class);
                attentionIntent.putExtra("from","event");
                startActivity(attentionIntent);
                break;
            default:
                break;
        }
    }

    private void addContact(){
        // Phone dialog: blank input clears userPhone and shows "not filled in". Only an
        // 11-character value starting with "1" is stored, and anything else is rejected with a
        // toast while the old value is kept.
        final EditText editText2 = new EditText(this);
        editText2.setHint("填写联系人电话");
        editText2.setInputType(InputType.TYPE_CLASS_PHONE);
        editText2.setText(userPhone.length()<=0?"":userPhone);
        new AlertDialog.Builder(this).setTitle("设置联系人电话：")
                .setView(editText2)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(editText2.getText().toString().trim().length()<=0){
                            userPhone="";
                            ((TextView)findViewById(R.id.event_contact)).setText("未填写");
                        }else if(editText2.getText().toString().trim().length()==11&&editText2.getText().toString().trim().startsWith("1")){
                            userPhone=editText2.getText().toString().trim();
                            ((TextView)findViewById(R.id.event_contact)).setText(userPhone);
                        }else{
                            Toast.makeText(mContext, "请输入正确的手机", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void addPero(){

        // Participant-cap dialog: blank input sets 0, meaning unlimited; negative or unparsable
        // input shows an error and keeps the old cap; any other value is stored and shown.
        final EditText editText2 = new EditText(this);
        editText2.setHint("默认没有上限");
        editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText2.setText(upLinePer<=0?"":upLinePer+"");
        new AlertDialog.Builder(this).setTitle("设置人数上限：")
                .setView(editText2)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if(editText2.getText().toString().trim().length()<=0){
                                upLinePer=0;
                                if(upLinePer>0)
                                    ((TextView)findViewById(R.id.event_amount)).setText(upLinePer+"");
                                else
                                    ((TextView)findViewById(R.id.event_amount)).setText("不限");
                            }else if(Integer.parseInt(editText2.getText().toString())<0){
                                Toast.makeText(mContext, "请输入正确的人数", Toast.LENGTH_LONG).show();
                            }else{
                                upLinePer= Integer.parseInt(editText2.getText().toString());
                                if(upLinePer>0)
                                    ((TextView)findViewById(R.id.event_amount)).setText(upLinePer+"");
                                else
                                    ((TextView)findViewById(R.id.event_amount)).setText("不限");
                            }
                        } catch (Exception e) {
                             Toast.makeText(mContext, "请输入正确的人数", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Validates the form in a fixed order and shows the first failing rule only: title, both
     * times, location, type, cover, then display days. Only then does it build and send the
     * publish request.
     */
    private void submintOrder() {

        //获取活动标题
        EditText  add_event_title = (EditText) findViewById(R.id.add_event_title);
        if (add_event_title.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext, "请填写活动主题", Toast.LENGTH_LONG).show();
        } else
        //得到活动开始时间
        if (startTime == null || finishTime == null || startTime <= 0 || finishTime <= 0) {
            Toast.makeText(mContext, "请填开始时间或结束时间", Toast.LENGTH_LONG).show();
        }
        //获取活动地点
        else if (province_ == null || city_ == null || area_ == null || detailAddr == null || detailAddr.getText().length() <= 0 || positon == null) {
            Toast.makeText(mContext, "请选择活动地点", Toast.LENGTH_LONG).show();
        }
        //获取活动类型
        else if (eventTypeSelected == null || eventTypeSelected.trim().length() <= 0) {
            Toast.makeText(mContext, "请选择活类型", Toast.LENGTH_LONG).show();
        }
        //获取活动图片
        else if (upLoadbannerImgUrl == null || upLoadbannerImgUrl.trim().length() <= 0) {
            Toast.makeText(mContext, "请选上传活动封面", Toast.LENGTH_LONG).show();
        }
        //展示天数是否为空
        else if(dateE.getText().toString().trim().length()<=0){
            Toast.makeText(mContext, "请填写展示天数", Toast.LENGTH_LONG).show();
        }else {
            try {
                // A non-numeric days field throws here and is caught below as a format error; zero
                // or negative days are rejected.
                int daysTem = Integer.parseInt(dateE.getText().toString().trim());
                if (daysTem <= 0) {
                    Toast.makeText(mContext, "地图展示天数最少是一天", Toast.LENGTH_LONG).show();
                    return;
                }
                //判断结束时间是否大于开始时间
                if (startTime>=finishTime){
                    Toast.makeText(mContext, "开始时间不能超过结束时间", Toast.LENGTH_LONG).show();
                    return;
                }
                //展示天数与活动时长是否冲突
                if((finishTime-(startTime< new Date().getTime()?startTime: new Date().getTime()))/(60*60*24*1000)<daysTem){
                    Toast.makeText(mContext, "地图展示天数不能超过结束时间", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e1) {
                Toast.makeText(mContext, "请填写正确格式的天数", Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, String> map_ = new HashMap<String, String>();
            map_.put("u", UserManager.getInstance().getUserInfo().getUid() + "");
            map_.put("c", add_event_title.getText().toString().trim());
            // Times are sent as whole epoch seconds, dropping the milliseconds.
            map_.put("d", (startTime / 1000) + "");
            map_.put("e", (finishTime / 1000) + "");
            map_.put("f", province_);//省
            map_.put("g", city_);//市
            map_.put("h", area_);//区
            map_.put("i", detailAddr.getText().toString().trim());
            map_.put("j", userPhone);
            map_.put("k", upLinePer + "");
            map_.put("l", upLoadbannerImgUrl);
            map_.put("m", userDesc);
            map_.put("o", html);
            map_.put("p", positon.longitude + "");// 经度
            map_.put("q", positon.latitude + "");// 纬度
            // The reporter's own coordinates come from MainActivity.alocation; when it is null a
            // toast is shown but submission continues with "r" and "s" absent.
            if (MainActivity.alocation==null) {
                Toast.makeText(mContext, "经纬度获取失败", Toast.LENGTH_LONG).show();
            }else{
                map_.put("r", MainActivity.alocation.longitude + "");//我的位置的经度
                map_.put("s", MainActivity.alocation.latitude + "");//我的位置的纬度
            }
            map_.put("v", payTT + "");
            map_.put("w", price);
            map_.put("x", eventTypeSelected);
            map_.put("h1", dateE.getText().toString().trim());//显示天数
            map_.put("h2", redM + "");
            map_.put("h3", redP + "");
            // Signature "z" is the MD5 of fixed leading and trailing strings around the uid,
            // display days and the two red-packet values, so changing any of those keys after this
            // line would break the match.
            map_.put("z",MD5Util.MD5("SIGN_PREFIX_PLACEHOLDER"+ map_.get("u") + map_.get("h1") + map_.get("h2") + map_.get("h3") + "SIGN_SALT_PLACEHOLDER"));

            showProgressDialog();

            PublishActiveRequest request = null;
            try {
                request = new PublishActiveRequest(map_,new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jo) {
                        dissmissProgressDialog();
                        Log.e("jo",jo.toString());
                        try {
                            // Result 1 resets the shared form state before finishing, so the next
                            // visit starts empty. 101 means the user lacks enough coins, and any
                            // other code is shown together with the raw response.
                            if(jo.getInt("result") == 1){
                                Toast.makeText(mContext, "发布成功", Toast.LENGTH_LONG).show();
                                clearActivity();
                                finish();
                            }else if(jo.getInt("result") == 101){
                                Toast.makeText(mContext, "用户趴币不足", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(mContext, "发布失败:"+jo.toString(), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            apiQueue.add(request);
        }
    }
    /**
     * Returns every shared field to its declared default, and nulls the two address views so
     * onDestroy does not copy stale text back.
     */
    private void clearActivity(){
        startTime = null;
        finishTime = null;
        eventTypeSelected =null;
        detailAddr =null;
        largeAddr=null;
        detailAddr_=null;
        largeAddr_=null;
        province_=null;
        city_= null;
        area_=null;
        positon=null;
        upLoadbannerImgUrl=null;
        html ="";
        memList=null;
        price=null;
        payTT=1;
        upLinePer=0;
        userPhone ="";
        userDesc ="";
        redP=0;
        redM=0;
        showDayNum=1;
        activeType=0;
        themTitle="";

    }
    /**
     * 解析地址
     * @param geocodeResult
     * @param i
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 获取范围数据定位
     * @param result
     * @param rCode
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode 0 is success; 27 and 32 map to network and key error messages, and every other
        // code gets a generic error.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null) {

                if (result.getRegeocodeAddress().getCity() != null && result.getRegeocodeAddress().getCity().trim().length() > 0) {
                    result.getRegeocodeAddress().getProvince();
                } else {
                    result.getRegeocodeAddress().getProvince();
                }
                // The province and district prefix is removed from the formatted address, leaving
                // the street part. Example: a formatted "PDStreet 1" with province "P" and
                // district "D" becomes "Street 1".
                detailAddr.setText(result.getRegeocodeAddress().getFormatAddress().replace(result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getDistrict(), ""));
            }
            else {
                // Without an address in the result, the detail line falls back to the device
                // location's own description.
                detailAddr.setText(MainActivity.aLocation.getLocationDetail());
                Toast.makeText(mContext, "准确位置获取失败", 500).show();
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        } else {
            ToastUtil.show(this, R.string.error_other);
        }
    }


}
