/*
 * Builds and submits a publish form for one of three listing kinds, chosen by the radio group and
 * kept in addType. The form's values live in public static fields. The editor screens started from
 * here can then fill them, and onResume redraws every summary row from them; onDestroy and the
 * preview click copy the three text fields back into the same statics. catRequestHandler fetches
 * the category list for the current addType into catList, which the category row hands to
 * AddServiceCatActivity. submitOrder validates the fields, assembles a key-to-string map that
 * includes JSON for the addresses and time slots plus an MD5 value under "z", and posts it with
 * PublishServiceRequest. On result 1 it resets the statics and finishes.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.AddressEntity;
import com.pelvenor.app.entity.ServiceCatEntity;
import com.pelvenor.app.entity.ServiceCatListEntity;
import com.pelvenor.app.entity.ServiceTimeEntity;
import com.pelvenor.app.fragment.MapFragment;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.PublishServiceRequest;
import com.pelvenor.app.network.api.ServiceCatListRequest;
import com.pelvenor.app.util.MD5Util;
import com.pelvenor.app.util.NoScrollListView;
import com.pelvenor.app.util.ToastUtil;
import com.pelvenor.app.view.AddressSelectVIew;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the reverse-geocode listener; only onRegeocodeSearched has a body, and it writes
 * the result into tv_service_addr.
 */
public class AddServiceActivity extends PPBaseActivity implements GeocodeSearch.OnGeocodeSearchListener{
	
	private RadioGroup addRG;
	private EditText service_price,add_service_title;
	private EditText service_unit;
	private TextView service_category,service_type,tv_apply_discount;
	private TextView tv_service_type_offline,tv_service_type_online,tv_service_type_mail;
	private ImageView iv_service_type_offline,iv_service_type_online,iv_service_type_mail;
	private ImageView iv_arrow_offline,iv_arrow_online,iv_arrow_mail;
	LinearLayout setPhone,setAmount,setAttention,setRedPacket;
	ImageView iv_service_back_divider;
	private RelativeLayout add_service_category,rl_service_type_time,rl_service_addr,rl_backup_addr;
	private RelativeLayout rl_service_home;
	CheckBox cb_service_home;
	private LinearLayout service_type_offline,service_type_online,service_type_mail,ll_service_type,ll_service_type_other,arrow_up_mid;
	private ImageView rl_service_type_time_divider,iv_service_addr_divider;
	private TextView tv_service_addr,tv_service_home;
	private TextView service_time;
	private View mView;
	private AddressSelectVIew addressView;
	/**
	 * Two decimal places for redisplaying the stored price, for example 12.5 is shown as "12.50"
	 * in onResume.
	 */
	DecimalFormat df=new DecimalFormat("#0.00"); 
	
	
	public static int addType=1;//1 技能 2 场地 3 物品
	Bundle bundle;
	Intent intent;
	
	public static String title ="";
	
	/**
	 * -1 means no category chosen; submitOrder rejects -1, and onResume only shows
	 * serviceCategoryStr when the value is not -1.
	 */
	public static int serviceCategory =-1;
	public static String serviceCategoryStr="";
	/**
	 * The category response refills this list in place with clear and addAll; the category row
	 * passes it to AddServiceCatActivity as the "catList" extra.
	 */
	public static ArrayList<ServiceCatEntity> catList=new ArrayList<ServiceCatEntity>();
	
	public static double servicePrice =0.0;
	public static String serviceUnit="";
	
	/**
	 * 1 when the home-service checkbox is checked, otherwise 0; it is posted under "j1".
	 */
	public static int serviceHome =0;
	/**
	 * SelectMail sets a third value, 3; with that value submitOrder does not require any time
	 * slots.
	 */
	public static int serviceType = 1;// 1 线下,2线上
	/**
	 * Must be non-empty unless serviceType is 3; it is serialized to JSON under "p".
	 */
	public static ArrayList<ServiceTimeEntity> availableTime =new ArrayList<ServiceTimeEntity>();
	/**
	 * Always first in the posted address list; when null, onResume fills it from
	 * MapFragment.aLocation if a location is known.
	 */
	public static AddressEntity mainAddr;
	/**
	 * Backup addresses listed by BackAdapter; on submit they are appended after mainAddr.
	 */
	public static ArrayList<AddressEntity> addrBackList=new ArrayList<AddressEntity>();
	
	/**
	 * Nonzero means a discount has been applied: onResume shows the applied label, and submitOrder
	 * adds "s2" and "s3".
	 */
	public static long discountTime =0;
	public static double discountPrice = 0;
	
	public static String html ="";
	/**
	 * Detail rows, each read by the keys "text" and "img"; submitOrder calls trim and equals on
	 * both values, so every row needs both keys with non-null values.
	 */
	public static List<HashMap<String, String>> memList;
	
	/**
	 * Values above 0 are shown as a number; 0 or -1 shows the unlimited label.
	 */
	public static int  upLinePer=-1;
	
	public static String userPhone="";
	public static String userDesc="";
	
	/**
	 * redP is shown with the 个 suffix and posted as "h2"; redM is posted as "h1".
	 */
	public static int redP = 0;
	public static int redM = 0;
	public static String description2 ="";
	
	/**
	 * Rebuilt on every submit from mainAddr plus addrBackList.
	 */
	private ArrayList<AddressEntity> addr =new ArrayList<AddressEntity>();
	NoScrollListView listView;
	private BackAdapter backAdapter;
	
	/**
	 * Called only after a successful publish, just before finish, so the statics go back to the
	 * defaults declared above and the next launch starts empty.
	 */
	private void clearActivity(){
		addType=1;
		title ="";
		serviceCategory =-1;
		serviceCategoryStr="";
		catList=new ArrayList<ServiceCatEntity>();
		servicePrice =0.0;
		serviceUnit="";
		serviceHome =0;
		serviceType = 1;
		availableTime =new ArrayList<ServiceTimeEntity>();
		mainAddr=null;
		discountTime =0;
		discountPrice = 0;
		html ="";
		memList=null;
		upLinePer=-1;
		userPhone="";
		userDesc="";
		
		redP = 0;
		redM = 0;
		description2 ="";
		addrBackList=new ArrayList<AddressEntity>();
		// onDestroy saves these fields back into the statics: empty them so the next form starts blank
		add_service_title.setText("");
		service_price.setText("");
		service_unit.setText("");
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress dialog shown here is dismissed only by the category response listener.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_others);
		showProgressDialog();
		
		ScrollView viewS=(ScrollView)findViewById(R.id.scrollView);
		viewS.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);//其作用是用于指定ViewGroup的FocusedView优于子View.即其子View可以得到Focused，但只要其父View不释放，即父View将不释放FocusedView。
		viewS.setFocusable(true); //ScrollView能得到焦点
		viewS.setFocusableInTouchMode(true);//通过触摸设置是否能得到焦点
		// Returning false lets the ScrollView still scroll; the listener only moves focus to the
		// ScrollView on touch, taking it away from any EditText.
		viewS.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();//请求因触摸而获取焦点
				return false;
			}
		});
		
		// The message is handled on the main looper after onCreate returns, so the request goes
		// out once init and setView have bound the views.
		catRequestHandler.sendEmptyMessage(0);
		// init must run before setView, because setView attaches listeners to the fields that init
		// assigns.
		init();
		setView();
		
	}
	
	/**
	 * Binds the views and restores the category label and price from the statics, which outlive
	 * this activity when a form was left unfinished.
	 */
	private void init() {
		
		
		addRG=(RadioGroup)findViewById(R.id.add_rdgroup);
		
		add_service_title=(EditText)findViewById(R.id.add_service_title);
		
		service_category=(TextView)findViewById(R.id.tv_service_category);
		if(AddServiceActivity.serviceCategoryStr.equals("")){
			service_category.setText("选择类别");
		}else{
			service_category.setText(AddServiceActivity.serviceCategoryStr);
		}
		add_service_category=(RelativeLayout)findViewById(R.id.add_service_category);
		
		service_price=(EditText)findViewById(R.id.et_service_price);
		
		// A price of 0 is treated as not entered, so the field stays empty.
		if(AddServiceActivity.servicePrice!=0){
			service_price.setText(AddServiceActivity.servicePrice+"");
		}
		service_unit=(EditText)findViewById(R.id.et_service_unit);
		
		
		service_type=(TextView)findViewById(R.id.service_type);
		ll_service_type=(LinearLayout)findViewById(R.id.ll_service_type);
		service_type_offline=(LinearLayout)findViewById(R.id.service_type_offline);
		service_type_online=(LinearLayout)findViewById(R.id.service_type_online);
		service_type_mail=(LinearLayout)findViewById(R.id.service_type_mail);
		
		iv_service_type_offline=(ImageView)findViewById(R.id.iv_service_type_offline);
		iv_service_type_online=(ImageView)findViewById(R.id.iv_service_type_online);
		iv_service_type_mail=(ImageView)findViewById(R.id.iv_service_type_mail);
		tv_service_type_offline=(TextView)findViewById(R.id.tv_service_type_offline);
		tv_service_type_online=(TextView)findViewById(R.id.tv_service_type_online);
		tv_service_type_mail=(TextView)findViewById(R.id.tv_service_type_mail);
		iv_arrow_offline=(ImageView)findViewById(R.id.iv_arrow_offline);
		iv_arrow_online=(ImageView)findViewById(R.id.iv_arrow_online);
		iv_arrow_mail=(ImageView)findViewById(R.id.iv_arrow_mail);
		arrow_up_mid=(LinearLayout)findViewById(R.id.arrow_up_mid);
		rl_service_type_time=(RelativeLayout)findViewById(R.id.rl_service_type_time);
		rl_service_type_time_divider=(ImageView)findViewById(R.id.rl_service_type_time_divider);
		ll_service_type_other=(LinearLayout)findViewById(R.id.ll_service_type_other);
		
		
		rl_service_addr=(RelativeLayout)findViewById(R.id.rl_service_addr);
		iv_service_addr_divider=(ImageView)findViewById(R.id.iv_service_addr_divider);
		tv_service_addr=(TextView)findViewById(R.id.tv_service_address);
		
		rl_service_home=(RelativeLayout)findViewById(R.id.rl_service_home);
		
		rl_backup_addr=(RelativeLayout)findViewById(R.id.rl_backup_addr);
		
		
		tv_apply_discount=(TextView)findViewById(R.id.tv_apply_discount);
		
		listView=(NoScrollListView)findViewById(R.id.backListView);
		iv_service_back_divider=(ImageView)findViewById(R.id.iv_service_back_divider);
		
		
		service_time=(TextView)findViewById(R.id.service_time);
		cb_service_home=(CheckBox)findViewById(R.id.cb_service_home);
		tv_service_home=(TextView)findViewById(R.id.tv_service_home);
	}
	
	private void setView() {
		
		TextView textView=(TextView)findViewById(R.id.text_notuse);
		// Gives initial focus to this non-input TextView instead of the first EditText.
		textView.requestFocus();
		
		
		// Each tab sets addType, requests that type's categories again and clears the chosen
		// category, because the category list is fetched per addType; it then relabels the rows
		// for that kind.
		addRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					switch(checkedId){
					case R.id.header_tab_ablity://技能发布
						addType=1;
						catRequestHandler.sendEmptyMessage(0);
						serviceCategory =-1;
						serviceCategoryStr="";
						service_category.setText("选择类别");
						
						service_type.setText("服务方式");
						tv_service_type_offline.setText("线下服务");
						
						ll_service_type.setVisibility(View.VISIBLE);
						service_type_online.setVisibility(View.VISIBLE);
						arrow_up_mid.setVisibility(View.VISIBLE);
						// The skill tab keeps the current serviceType and redraws the matching
						// tile.
						if(serviceType==1){
							SelectOffline();
						}else if(serviceType==2){
							SelectOnline();
						}else if(serviceType==3){
							SelectMail();
						}
						ll_service_type_other.setVisibility(View.VISIBLE);
						
						((TextView)findViewById(R.id.event_topic_tv)).setText("技能名称");
						((TextView)findViewById(R.id.service_category)).setText("类别");
						add_service_title.setHint("我能提供什么技能服务");
						
						
						break;
					case R.id.header_tab_site://场地
						addType=2;
						catRequestHandler.sendEmptyMessage(0);
						serviceCategory =-1;
						serviceCategoryStr="";
						service_category.setText("选择场地类别");
						
						// The venue tab forces offline mode and hides the mode picker altogether.
						serviceType=1;
						ll_service_type.setVisibility(View.GONE);
						rl_service_type_time.setVisibility(View.VISIBLE);
						
						rl_service_type_time_divider.setVisibility(View.VISIBLE);
						ll_service_type_other.setVisibility(View.VISIBLE);
						rl_service_home.setVisibility(View.GONE);
						rl_service_addr.setVisibility(View.VISIBLE);
						iv_service_addr_divider.setVisibility(View.VISIBLE);
						ll_service_type_other.setVisibility(View.VISIBLE);
						
						((TextView)findViewById(R.id.event_topic_tv)).setText("场地名称");
						((TextView)findViewById(R.id.service_category)).setText("场地性质");
						add_service_title.setHint("我有什么闲置的空间");
						break;
					case R.id.header_tab_goods://物品
						addType=3;
						catRequestHandler.sendEmptyMessage(0);
						serviceCategory =-1;
						serviceCategoryStr="";
						service_category.setText("我要");
						service_type.setText("交易方式");
						tv_service_type_offline.setText("线下交易");
						ll_service_type.setVisibility(View.VISIBLE);
						service_type_online.setVisibility(View.GONE);
						arrow_up_mid.setVisibility(View.GONE);
						// The goods tab has no online tile: mail (3) is kept if it was chosen,
						// otherwise the mode becomes offline, so a previous 2 turns into 1.
						if(serviceType!=1&&serviceType!=2){
							SelectMail();
						}else{
							serviceType=1;
							SelectOffline();
						}
						
						ll_service_type_other.setVisibility(View.GONE);
						((TextView)findViewById(R.id.event_topic_tv)).setText("物品名称");
						((TextView)findViewById(R.id.service_category)).setText("我要");
						add_service_title.setHint("为宝贝取个名字吧");
						break;
					}
					
				}
			});
		
		service_type_offline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectOffline();
			}
		});
		
		service_type_online.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectOnline();
			}
		});
		
		service_type_mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectMail();
			}
		});
		
		// Draws the initial tile from the static serviceType, which defaults to 1.
		switch(AddServiceActivity.serviceType){
		case 1:SelectOffline();break;
		case 2:SelectOnline();break;
		case 3:SelectMail();break;
		}
		
		
		// Opens the category picker only when categories have already arrived; otherwise it shows
		// the dialog and requests them again, and the user must tap once more after the response.
		add_service_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				System.out.println(catList.toString());
				
				Intent intent=new Intent(mContext,AddServiceCatActivity.class);
				if(AddServiceActivity.catList!=null&&AddServiceActivity.catList.size()!=0){
					intent.putExtra("catList", AddServiceActivity.catList);
					startActivity(intent);
				}else{
					showProgressDialog();
					catRequestHandler.sendEmptyMessage(0);
				}
				
			}
		});
		
		
		service_price.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}

			// Caps the price at two decimals by deleting the third decimal digit. The deletion
			// fires this watcher again, so longer input is cut one digit per pass: "1.2345" (dot
			// at 1) loses index 4 to become "1.235", then "1.23". posdot <= 0 covers both no dot
			// (-1) and a leading dot (0), and in those cases nothing is trimmed.
			@Override
			public void afterTextChanged(Editable text) {
				String temp = text.toString();
				int posdot = temp.indexOf(".");
				if (posdot <= 0){
					return;
				}
				if (temp.length() - posdot - 1 > 2) {
					text.delete(posdot + 3, posdot + 4);
				}
			}
			
		});
		
		// On return, onResume shows the set label as soon as availableTime is non-empty.
		rl_service_type_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,EditTimeActivity.class);
				startActivity(intent);
			}
		});
		
		// The "from" extra tells the location screen whether it is picking the main address
		// ("addService") or a backup ("addServiceBack"); onResume redraws both from mainAddr and
		// addrBackList.
		tv_service_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddServiceActivity.this,AddEventLocationActivity.class);
				intent.putExtra("from", "addService");
				startActivity(intent);
				
			}
		});
		rl_backup_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddServiceActivity.this,AddEventLocationActivity.class);
				intent.putExtra("from", "addServiceBack");
				startActivity(intent);
			}
		});
		
		backAdapter=new BackAdapter();
		listView.setAdapter(backAdapter);
		
		// Keeps serviceHome in step with the checkbox and swaps the supported/unsupported label.
		cb_service_home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					AddServiceActivity.serviceHome=1;
					tv_service_home.setText("支持");
				}else{
					AddServiceActivity.serviceHome=0;
					tv_service_home.setText("不支持");
				}
			}
		});
		
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AddServiceActivity.title=((EditText)findViewById(R.id.add_service_title)).getText().toString();
		if(!service_price.getText().toString().trim().matches("\\.?")){
			AddServiceActivity.servicePrice=Double.parseDouble(service_price.getText().toString());
		}
		
		AddServiceActivity.serviceUnit=service_unit.getText().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!title.equals("")){
			add_service_title.setText(title);
		}
		
		if(servicePrice!=0){
			service_price.setText(df.format(servicePrice)+"");
		}
		
		if(serviceCategory!=-1){
			service_category.setText(serviceCategoryStr);
		}
		if(!serviceUnit.equals("")){
			service_unit.setText(serviceUnit);
		}
		// Re-syncs serviceHome from the checkbox state.
		if(cb_service_home.isChecked()){
			serviceHome=1;
		}else{
			serviceHome=0;
		}
		
		// Mode 1 is not redrawn here; offline highlighting comes from setView and the tab
		// handlers.
		if(serviceType==2){
			SelectOnline();
		}else if(serviceType==3){
			SelectMail();
		}
		if(availableTime!=null&&availableTime.size()!=0){
			service_time.setText("已设置");
		}
		
		// Address text is "address2 address3" on one line and the detail on the next; a known map
		// location becomes mainAddr when none has been picked, and if both are null the text is
		// left unchanged.
		if(mainAddr!=null){
			tv_service_addr.setText(mainAddr.getAddress2()+" "+mainAddr.getAddress3()+"\n"+mainAddr.getAddressDetail());
		}else if(MapFragment.aLocation!=null){
			//获取自己的当前位置
			tv_service_addr.setText("定位中…");
			mainAddr=new AddressEntity(MapFragment.aLocation.getProvince(), MapFragment.aLocation.getCity(), MapFragment.aLocation.getDistrict(), MapFragment.aLocation.getRoad(), MapFragment.aLocation.getLatitude()+"", MapFragment.aLocation.getLongitude()+"");
			tv_service_addr.setText(mainAddr.getAddress2()+" "+mainAddr.getAddress3()+"\n"+mainAddr.getAddressDetail());
		}
		
		backAdapter.notifyDataSetChanged();
		// The backup list and its divider are shown only while addrBackList has entries.
		if(AddServiceActivity.addrBackList.size()==0){
			listView.setVisibility(View.GONE);
			iv_service_back_divider.setVisibility(View.GONE);
		}else if(AddServiceActivity.addrBackList.size()>0){
			listView.setVisibility(View.VISIBLE);
			iv_service_back_divider.setVisibility(View.VISIBLE);
			backAdapter.notifyDataSetChanged();
		}
		
		if(memList!=null&&memList.size()>0){
			((TextView)findViewById(R.id.event_detail)).setText(memList.size()+"条详情");
		}else{
			((TextView)findViewById(R.id.event_detail)).setText("未编辑");
		}
		
		if(discountTime!=0){
			tv_apply_discount.setText("已申请");
		}else{
			tv_apply_discount.setText("非必选");
		}
		
		if(upLinePer>0){
			((TextView)findViewById(R.id.event_amount)).setText(upLinePer+"");
		}else{
			((TextView)findViewById(R.id.event_amount)).setText("不限");
		}
		
		if(userPhone.equals("")){
			((TextView)findViewById(R.id.event_contact)).setText("未填写");
		}else{
			((TextView)findViewById(R.id.event_contact)).setText(userPhone);
		}
		
		if(userDesc.length()<=0){
			((TextView)findViewById(R.id.event_attentions)).setText("未编辑");
		}else{
			((TextView)findViewById(R.id.event_attentions)).setText("编辑");
		}
		
		((TextView)findViewById(R.id.service_redpacket_num)).setText(redP+"个");
		
		
		
	}

	
	
		@Override
		public void onBackPressed() {
			if(addressView!=null&&addressView.isShowing()){
				addressView.dismiss();
			}else{
				super.onBackPressed();
			}
			
		}

		/**
		 * Dispatches clicks by view id to the matching editor screen, passing "from"="service" to
		 * the shared screens.
		 */
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.event_preview:
				// Preview first copies the text fields into the statics, so PreShowServiceDetail
				// sees the current title, price and unit.
				AddServiceActivity.title=((EditText)findViewById(R.id.add_service_title)).getText().toString();
				if(!((EditText)findViewById(R.id.et_service_price)).getText().toString().matches("\\.?")){
					AddServiceActivity.servicePrice=Double.parseDouble(((EditText)findViewById(R.id.et_service_price)).getText().toString());
				}
				
				AddServiceActivity.serviceUnit=((EditText)findViewById(R.id.et_service_unit)).getText().toString();
				Intent preIntent=new Intent(mContext,PreShowServiceDetail.class);
				preIntent.putExtra("from", "service");
				startActivity(preIntent);
				break;
				
			case R.id.add_event_submit:
				submitOrder();
				break;
			case R.id.add_event_amount:
				Intent amountIntent=new Intent(mContext,AddEventAmountActivity.class);
				amountIntent.putExtra("from", "service");
				startActivity(amountIntent);
				break;
			case R.id.add_event_redpacket:
				Intent redIntent=new Intent(mContext,SetRedPackage.class);
				redIntent.putExtra("from", "service");
				startActivity(redIntent);
				break;
			case R.id.add_event_contact:
				Intent phoneIntent=new Intent(mContext,AddEventContactActivity.class);
				phoneIntent.putExtra("from", "service");
				startActivity(phoneIntent);
				break;
			case R.id.add_event_attentions:
				Intent attentionIntent=new Intent(mContext,AddEventAttentionActivity.class);
				attentionIntent.putExtra("from", "service");
				startActivity(attentionIntent);
				break;
			case R.id.add_service_discount:
				startActivity(new Intent(AddServiceActivity.this,ApplyDiscountActivity.class));
				break;
			case R.id.add_service_detail:
				// Hands the current detail rows to PublishActiveActivity through its own static
				// memList before opening it.
				PublishActiveActivity.memList=memList;
				Intent detailIntent=new Intent(mContext,PublishActiveActivity.class);
				detailIntent.putExtra("from", "service");
				startActivity(detailIntent);
				break;
			}
		}
		
		/**
		 * Resets all three mode tiles to the grey, unselected look; each Select method calls this
		 * first so exactly one tile is highlighted.
		 */
		private void ClearSelect(){
			service_type_offline.setBackground(getResources().getDrawable(R.drawable.round_corner_grayline));
			iv_service_type_offline.setImageResource(R.drawable.service_offline);
			tv_service_type_offline.setTextColor(getResources().getColor(R.color.service_type_gray));
			
			service_type_online.setBackground(getResources().getDrawable(R.drawable.round_corner_grayline));
			iv_service_type_online.setImageResource(R.drawable.service_online);
			tv_service_type_online.setTextColor(getResources().getColor(R.color.service_type_gray));
			
			service_type_mail.setBackground(getResources().getDrawable(R.drawable.round_corner_grayline));
			iv_service_type_mail.setImageResource(R.drawable.service_mail);
			tv_service_type_mail.setTextColor(getResources().getColor(R.color.service_type_gray));
			
			iv_arrow_offline.setVisibility(View.INVISIBLE);
			iv_arrow_online.setVisibility(View.INVISIBLE);
			iv_arrow_mail.setVisibility(View.INVISIBLE);
			
		}
		
		/**
		 * Highlights offline, shows the time, address and other rows, and shows the home-service
		 * row only for addType 1; it then stores mode 1.
		 */
		private void SelectOffline(){
			ClearSelect();
			service_type_offline.setBackground(getResources().getDrawable(R.drawable.round_corner_purpleline));
			iv_service_type_offline.setImageResource(R.drawable.service_offline_selected);
			tv_service_type_offline.setTextColor(getResources().getColor(R.color.discount_tab_selected));
			iv_arrow_offline.setVisibility(View.VISIBLE);
			rl_service_type_time.setVisibility(View.VISIBLE);
			rl_service_type_time_divider.setVisibility(View.VISIBLE);
			if(addType==1){
				rl_service_home.setVisibility(View.VISIBLE);
			}else{
				rl_service_home.setVisibility(View.GONE);
			}
			
			rl_service_addr.setVisibility(View.VISIBLE);
			iv_service_addr_divider.setVisibility(View.VISIBLE);
			ll_service_type_other.setVisibility(View.VISIBLE);
			serviceType=1;
		}
		
		/**
		 * Highlights online, hides the home-service row and the other-options block, and stores
		 * mode 2.
		 */
		private void SelectOnline(){
			ClearSelect();
			service_type_online.setBackground(getResources().getDrawable(R.drawable.round_corner_purpleline));
			iv_service_type_online.setImageResource(R.drawable.service_online_selected);
			tv_service_type_online.setTextColor(getResources().getColor(R.color.discount_tab_selected));
			iv_arrow_online.setVisibility(View.VISIBLE);
			rl_service_type_time.setVisibility(View.VISIBLE);
			rl_service_type_time_divider.setVisibility(View.VISIBLE);
			rl_service_home.setVisibility(View.GONE);
			rl_service_addr.setVisibility(View.VISIBLE);
			iv_service_addr_divider.setVisibility(View.VISIBLE);
			ll_service_type_other.setVisibility(View.GONE);
			serviceType=2;
		}
		/**
		 * Highlights mail, hides the time row as well (submitOrder skips the time check for mode
		 * 3), and stores mode 3.
		 */
		private void SelectMail(){
			ClearSelect();
			service_type_mail.setBackground(getResources().getDrawable(R.drawable.round_corner_purpleline));
			iv_service_type_mail.setImageResource(R.drawable.service_mail_selected);
			tv_service_type_mail.setTextColor(getResources().getColor(R.color.discount_tab_selected));
			iv_arrow_mail.setVisibility(View.VISIBLE);
			rl_service_type_time.setVisibility(View.GONE);
			rl_service_type_time_divider.setVisibility(View.GONE);
			rl_service_home.setVisibility(View.GONE);
			rl_service_addr.setVisibility(View.VISIBLE);
			iv_service_addr_divider.setVisibility(View.VISIBLE);
			ll_service_type_other.setVisibility(View.GONE);
			serviceType=3;
		}
		
		/**
		 * Created as a field initializer on the main thread, so messages run on the main looper.
		 * Each message sends a category request for whatever addType holds at that moment.
		 */
		public Handler catRequestHandler=new Handler(){
			
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				ServiceCatListRequest cRequest;
				cRequest = new ServiceCatListRequest(AddServiceActivity.addType,
						new Response.Listener<JSONObject>() {
							
							@Override
							public void onResponse(JSONObject jo) {
								dissmissProgressDialog();
								Log.e("cat json", jo.toString());
								Gson gson = new Gson();
								// The response is parsed into ServiceCatListEntity, and its
								// getCategorys list replaces catList's contents.
								ServiceCatListEntity cl= gson.fromJson(jo.toString(), ServiceCatListEntity.class);
								catList.clear();
								catList.addAll(cl.getCategorys());
								
							};
						});
				
				// Requests are tagged with TAG before being queued on apiQueue.
				cRequest.setTag(TAG);
				apiQueue.add(cRequest);
			}
			
		};
		
		
		
		
		
		/**
		 * Checks run in a fixed order: title, address text and mainAddr, category, price, unit, a
		 * non-empty address1, then time slots unless the mode is 3. Only the first failing check
		 * shows a toast and nothing is posted.
		 */
		private void submitOrder() {
			
			if(add_service_title.getText().toString().trim().length()<=0){
				Toast.makeText(mContext, "请填写标题", Toast.LENGTH_LONG).show();
			}
			else if(tv_service_addr==null||tv_service_addr.getText().length()<=0||tv_service_addr.getText().length()<=0||mainAddr==null){
				Toast.makeText(mContext, "请选择活动地点", Toast.LENGTH_LONG).show();
			}
			else if(AddServiceActivity.serviceCategory==-1){
				Toast.makeText(mContext, "请选择分类", Toast.LENGTH_LONG).show();
			}
			else{
				
				// The price is stored before the empty check; "" or "." skips parsing and then
				// triggers the price toast.
				if(!service_price.getText().toString().matches("\\.?")){
					AddServiceActivity.servicePrice=Double.parseDouble(service_price.getText().toString());
				}
				AddServiceActivity.serviceUnit=service_unit.getText().toString();
				if(service_price.getText().toString().matches("\\.?")){
					Toast.makeText(mContext, "请填写商品价格", Toast.LENGTH_LONG).show();
				}else if(AddServiceActivity.serviceUnit.equals("")){
					Toast.makeText(mContext, "请填写商品单位", Toast.LENGTH_LONG).show();
				}else if(AddServiceActivity.mainAddr==null||AddServiceActivity.mainAddr.getAddress1().equals("")){
					Toast.makeText(mContext, "请选择地址", Toast.LENGTH_LONG).show();
				}else if(AddServiceActivity.serviceType!=3&&AddServiceActivity.availableTime.size()==0){
					Toast.makeText(mContext, "请选择时间", Toast.LENGTH_LONG).show();
				}else{
					
					
					
					// Flattens memList into three outputs. Non-blank texts are joined with
					// newlines into description2. Each row adds an escaped image paragraph and
					// then an escaped text paragraph to html, and image values are joined with
					// commas into imgStr. Example: rows {text "a", img "x.jpg"} and {text "b", img
					// ""} give description2 "a\nb", html "<p><Img
					// src=\"x.jpg\"></p><p>a</p><p>b</p>" and imgStr "x.jpg".
					String imgStr="";
					description2 ="";
					html ="";
					if(memList!=null){
						for(HashMap<String, String> cell:memList){
							if(!cell.get("text").trim().equals("")){
								description2+=cell.get("text")+"\n";
							}
							if(!cell.get("img").equals("")){
								html+="<p><Img src=\""+TextUtils.htmlEncode(cell.get("img"))+"\"></p>";
								imgStr+=cell.get("img")+",";
							}
							// This test is emptiness, not blankness: whitespace-only text still
							// gets a paragraph in html even though it was left out of
							// description2.
							if(!cell.get("text").equals("")){
								html+="<p>"+TextUtils.htmlEncode(cell.get("text"))+"</p>";
							}
						}
					}
					
					if(description2.length()>0){
						// drop the trailing line break
						description2=description2.substring(0,description2.length()-1);
						// Past 100 characters the summary is cut to its first 95 plus an ellipsis,
						// so 120 characters become 96.
						if(description2.length()>100){
							description2=description2.substring(0,95)+"…";
						}
					}
					
					// Removes the trailing comma left by the loop.
					if(imgStr.length()>0){
						imgStr=imgStr.substring(0,imgStr.length()-1);
					}
					
					
					// The request parameters use these short keys, and all values are sent as
					// strings.
					Map<String, String> map=new HashMap<String, String>();
					map.put("a", UserManager.getInstance().getUserInfo().getUid()+"");
					map.put("b", addType+"");
					map.put("c", add_service_title.getText().toString().trim());
					map.put("d", AddServiceActivity.serviceCategory+"");
					map.put("e", AddServiceActivity.servicePrice+"");
					map.put("f", AddServiceActivity.serviceUnit);
					map.put("g", serviceType+"");
					map.put("h1", redM+"");
					map.put("h2", redP+"");
					
					
					// mainAddr comes first, then the backups, and ids are renumbered 1..n on every
					// submit; setId changes the same entity objects held by mainAddr and
					// addrBackList.
					addr=new ArrayList<AddressEntity>();
					addr.add(mainAddr);
					addr.addAll(addrBackList);
					for(int i=1;i<=addr.size();i++){
						addr.get(i-1).setId(i);
					}
					
					Gson gson = new Gson();
					map.put("j", gson.toJson(addr));
					map.put("j1", serviceHome+"");
					map.put("k", upLinePer+"");
					map.put("l", userPhone);
					map.put("m", userDesc);
					map.put("m2", description2);
					map.put("n", html);
					map.put("o", imgStr);
					
					map.put("p", gson.toJson(availableTime));
					System.out.println(gson.toJson(availableTime));
					
					// The discount price and time are sent only when a discount was applied.
					if(discountTime!=0){
						map.put("s2", discountPrice+"");
						map.put("s3",discountTime+"");
					}
					
					// "z" is the MD5 of a fixed prefix, the "a" and "b" values and a fixed suffix,
					// so it changes with the user id and the listing kind.
					map.put("z", MD5Util.MD5("40001" + map.get("a")+ map.get("b")+ "APP_SIGN_KEY"));
					showProgressDialog();
					PublishServiceRequest publishRequest = null;
					// The request constructor declares UnsupportedEncodingException.
					try {
						publishRequest = new PublishServiceRequest(
								map, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject jo) {
										dissmissProgressDialog();
										Log.e("jo", jo.toString());
										try {
											// Result 1 resets the statics and closes the screen,
											// 101 shows the insufficient-balance message, and any
											// other value shows the raw JSON.
											if (jo.getInt("result") == 1) {
												Toast.makeText(mContext, "发布成功", Toast.LENGTH_LONG).show();
												clearActivity();
												finish();
											} else if(jo.getInt("result") == 101){
												Toast.makeText(mContext, "用户趴币不足",Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(mContext, "发布失败:"+jo.toString(),Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					apiQueue.add(publishRequest);
				}
			}
			
		}
		
		
		

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			
		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// rCode 0 means success; 27 and 32 map to the network and key error strings, and any
			// other code maps to the generic error.
			if (rCode == 0) {  
				if (result != null && result.getRegeocodeAddress() != null) {  
					String city,province;
					if(result.getRegeocodeAddress().getCity()!=null&&result.getRegeocodeAddress().getCity().trim().length()>0){
						city=result.getRegeocodeAddress().getCity();
						province=result.getRegeocodeAddress().getProvince();
					}else{
						city=result.getRegeocodeAddress().getProvince();
						province=result.getRegeocodeAddress().getProvince();
					}
					
					// Shows the formatted address with every occurrence of the exact string
					// province+district removed.
					this.tv_service_addr.setText(result.getRegeocodeAddress().getFormatAddress().replace((result.getRegeocodeAddress().getProvince()+result.getRegeocodeAddress().getDistrict()), ""));
					
				} else {  
					
					// With an empty result it falls back to the last known map location's address.
					this.tv_service_addr.setText(MapFragment.aLocation.getAddress());
					Toast.makeText(mContext, "准确位置获取失败", 500).show();  
				}  
			} else if(rCode == 27){
				ToastUtil.show(this,R.string.error_network);
			}else if(rCode==32){
				ToastUtil.show(this,R.string.error_key);
			}else{
				ToastUtil.show(this,R.string.error_other);
			}
			
		}
		
		
		/**
		 * Reads addrBackList directly rather than a copy, so any change to that list needs
		 * notifyDataSetChanged.
		 */
		class BackAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return AddServiceActivity.addrBackList.size();
			}

			@Override
			public AddressEntity getItem(int position) {
				return AddServiceActivity.addrBackList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					// The ViewHolder constructor stores itself as the view's tag, so getTag below
					// returns it for both new and recycled views.
					convertView=View.inflate(getApplicationContext(), R.layout.list_item_backaddr, null);
					new ViewHolder(convertView);
				}
				ViewHolder holder=(ViewHolder) convertView.getTag();
				
				AddressEntity  addr=getItem(position);
				holder.tv_item_addr.setText(addr.getAddress2()+" "+addr.getAddress3()+"\n"+addr.getAddressDetail());
				// The delete listener captures the position at bind time; notifyDataSetChanged
				// after a removal rebinds the rows, so the remaining listeners get their new
				// positions.
				final int index=position;
				holder.iv_item_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AddServiceActivity.addrBackList.remove(index);
						backAdapter.notifyDataSetChanged();
					}
				});
				
				return convertView;
			}
			
			class ViewHolder{
				TextView tv_item_addr;
				ImageView iv_item_delete;
				
				public ViewHolder(View view){
					tv_item_addr=(TextView)view.findViewById(R.id.tv_item_addr);
					iv_item_delete=(ImageView)view.findViewById(R.id.iv_item_delete);
					view.setTag(this);
				}
			}
			
		}
		
		
	}
