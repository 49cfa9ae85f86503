/*
 * Shows one discounted product, fetched by the pid passed in the launching Intent, and lets the
 * user add it to a shared cart, open the cart panel, share it, chat with the seller or, as the
 * seller, unshelve, reshelve or clear its stock. onCreate looks up views and attaches listeners,
 * then posts message 0 to handlerServiceDetailRequest, which queues a Volley detail request. The
 * response sets currService and hands off to slideHandler for the image carousel and to
 * serviceDetailInfoHandler for the text, prices and web description. Cart counts live in the
 * CartManager singleton, and checkOrder re-reads them after every change to update the order
 * button, total and count. Several click handlers dereference currService, so they depend on the
 * detail response having arrived first.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.CartAdapter;
import com.pelvenor.app.entity.CartEntity;
import com.pelvenor.app.entity.PauseMyServiceRequestEntity;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.manager.CartManager;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.DiscoverDetailRequest;
import com.pelvenor.app.network.api.ServiceClearStoreCountRequest;
import com.pelvenor.app.network.api.ServiceUnshelveRequest;
import com.pelvenor.app.network.api.ServiceUpdateRequest;
import com.pelvenor.app.view.RollViewPager;
import com.pelvenor.app.widget.MyAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in initServiceDetail, where the
 * description page is loaded.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DiscountDetailActivity extends PPBaseActivity {

    /**
     * Holds the pending detail request; like every request queued in this class, it is tagged with
     * TAG.
     */
    private DiscoverDetailRequest discoverDetailRequest;
    /**
     * Carousel image URLs handed to RollViewPager, with one dot built per entry; each detail
     * response appends to this list.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Indicator dots, filled by initDot and passed to the RollViewPager built in slideHandler.
     */
    private ArrayList<View> dot_list = new ArrayList<View>();
    private LinearLayout top_news_viewpager, dots_ll;

    /**
     * Image list copied from the response and cleared before each fill; its first entry also
     * supplies the share image.
     */
    private ArrayList<String> acImageList = new ArrayList<String>();

    private Context mContext;

    private DisplayImageOptions options;

    /**
     * Product id from the Intent extra "pid", defaulting to 1; used for every cart lookup, request
     * and share link.
     */
    private int pid;

    /**
     * Null until the detail response arrives; checkOrder and onResume test for null, but the
     * button listeners do not.
     */
    private ServiceEntity currService;
    private CartAdapter cartAdapter;

    /**
     * Filled from the detail response and read by showShare.
     */
    private String shareTitle, shareContent, shareImageUrl;
    private ImageView btnShare;

   private LinearLayout llRegist, LL_cart,LL_acSpecifiction;

    private TextView tvBuyCount, tvName, tvPrice, tvUnit, tvSinglePrice, tvCommonPrice, tvAcForm, tvCount, tvTotal, tvCart,
            tvPurchase, tv_clear_cart;

    private WebView wbAcDetail;

    private View cartView,transView,csView;

    private ListView cartListView;
    private ArrayList<CartEntity> cartList;

    private ImageView ivMinus, ivPlus;

    /**
     * This pid's cart count, read once in onCreate before the detail loads, and shown by
     * initServiceDetail.
     */
    private int selfCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_detail);

        mContext = this;

        // Called here only for its log line; the returned dpi is discarded.
        getDensity();

        options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();

        pid = getIntent().getIntExtra("pid", 1);

        selfCount = CartManager.getInstance().getServiceCount(pid);

        // initView must run first, because setView attaches listeners to the views it looks up.
        initView();
        setView();

        try {
            // Starts the detail load; until the response is handled, the views keep their layout
            // defaults.
            handlerServiceDetailRequest.sendEmptyMessage(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "活动正在编辑中，一会再来", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes only after the product has loaded. The cart lives in the CartManager
        // singleton, so counts and the cart list are re-read whenever the screen comes back.
        if (currService != null) {
            checkOrder();
            if (cartAdapter != null) {
                cartAdapter.refresh(CartManager.getInstance().getCartList());
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view and builds the CartAdapter over the current CartManager cart list;
     * setView uses all of these fields.
     */
    @SuppressWarnings("deprecation")
    public void initView() {
        top_news_viewpager = (LinearLayout) findViewById(R.id.top_sliding_viewpager);
        dots_ll = (LinearLayout) findViewById(R.id.dots_ll_ongoing);
        btnShare = (ImageView) findViewById(R.id.ib_right);

        llRegist = (LinearLayout) findViewById(R.id.LL_regist);

        tvBuyCount = (TextView) findViewById(R.id.tv_ac_count);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tvSinglePrice = (TextView) findViewById(R.id.tv_single_price);
        tvCommonPrice = (TextView) findViewById(R.id.tv_common_price);
        tvAcForm = (TextView) findViewById(R.id.tv_acForm);

		wbAcDetail = (WebView) findViewById(R.id.wv_acSpecifiction);
        LL_acSpecifiction=(LinearLayout) findViewById(R.id.LL_acSpecifiction);
        tvCount = (TextView) findViewById(R.id.tv_count);

        ivMinus = (ImageView) findViewById(R.id.count_minus);
        ivPlus = (ImageView) findViewById(R.id.count_plus);

        tvTotal = (TextView) findViewById(R.id.tv_total);

        tvPurchase = (TextView) findViewById(R.id.tv_purchase);

        tv_clear_cart = (TextView) findViewById(R.id.tv_clear_cart);

        cartListView = (ListView) findViewById(R.id.cart_list);

        cartList = CartManager.getInstance().getCartList();
        cartAdapter = new CartAdapter(mContext, cartList, apiQueue,DiscountDetailActivity.this);

        cartView = findViewById(R.id.cart_view);

        transView = findViewById(R.id.trans_view);

        LL_cart = (LinearLayout) findViewById(R.id.LL_cart);

        csView = findViewById(R.id.customer_service);

    }

    /**
     * Sizes the carousel, shows the current cart total and attaches every click listener; no data
     * is loaded here.
     */
    @SuppressWarnings("deprecation")
    public void setView() {

        if (cartAdapter != null) {
            cartListView.setAdapter(cartAdapter);
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Height is half the screen width, e.g. a 1080 px wide screen gives a 540 px tall
        // carousel.
        top_news_viewpager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth / 2));

        tvTotal.setText(getResources().getString(R.string.rmb) + CartManager.getInstance().getTotalPrice());

        ivMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removes one unit of this pid. At 0 the minus button and count become INVISIBLE
                // rather than GONE, so the row keeps its layout space.
                CartManager.getInstance().delCart(pid);
                if (CartManager.getInstance().getServiceCount(pid) == 0) {
                    ivMinus.setVisibility(View.INVISIBLE);
                    tvCount.setVisibility(View.INVISIBLE);
                }
                tvCount.setText("" + CartManager.getInstance().getServiceCount(pid));
                checkOrder();
                cartAdapter.refresh(CartManager.getInstance().getCartList());
            }
        });
        ivPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Products whose part number is 6 are limited to one per order: a second tap shows
                // a toast and forces the count back to 1 instead of adding.
                if((currService.getPartNum()==6)&&(CartManager.getInstance().getServiceCount(pid)>0)){
                    Toast.makeText(mContext, "每单限购一份", Toast.LENGTH_SHORT).show();
                    CartManager.getInstance().setCart(pid,1);
                }else{
                    CartManager.getInstance().addCart(currService);
                    tvCount.setText("" + CartManager.getInstance().getServiceCount(pid));
                }

                // checkOrder re-reads the button state, total and this product's count from the
                // cart; this also updates tvCount for the limited branch above, which does not set
                // it.
                checkOrder();
                cartAdapter.refresh(CartManager.getInstance().getCartList());
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DiscountDetailActivity.this);
                // Everyone gets only the share item. The owner (logged in, with a uid equal to the
                // product's uid) gets four, which are indexes 0 to 3 below: share, then ReSure,
                // ProductUpdates and ClearStore.
                String[] item = new String[]{"分享"};
                if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserInfo().getUid() == currService.getUid()) {
                    item = new String[]{"分享", "下架", "上架", "清空库存"};
                }
                builder.setItems(item,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    showShare();
                                } else if (which == 1) {
                                    // Ownership is checked again when an item is picked, and a
                                    // non-owner is sent to the login screen.
                                    if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserInfo().getUid() == currService.getUid()) {
                                        ReSure();
                                    } else {
                                        startActivity(new Intent(mContext, LoginActivitySimple.class));
                                    }
                                } else if (which == 2) {
                                    if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserInfo().getUid() == currService.getUid()) {
                                        ProductUpdates();
                                    } else {
                                        startActivity(new Intent(mContext, LoginActivitySimple.class));
                                    }
                                } else if (which == 3) {
                                    if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserInfo().getUid() == currService.getUid()) {
                                        ClearStore();
                                    } else {
                                        startActivity(new Intent(mContext, LoginActivitySimple.class));
                                    }
                                }
                            }
                        });
                Dialog dialog = builder.create();
                // The title feature is removed before show, because requestWindowFeature must be
                // called before the dialog's content is created.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();

            }
        });

        llRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only fires while checkOrder leaves llRegist enabled, because a disabled
                // view receives no clicks; a guest is sent to login with target "cart".
                if (UserManager.getInstance().isLogin()) {
                    startActivity(new Intent(mContext, ConfirmCartOrder.class));
                } else {
                    Intent intent = new Intent(mContext, LoginActivitySimple.class);
                    intent.putExtra("target", "cart");
                    startActivity(intent);
                }
            }
        });

    	LL_cart.setOnClickListener(new View.OnClickListener(){
    		
    		@Override
			public void onClick(View v) {

                // GONE and INVISIBLE are handled alike: the panel opens only when the cart has
                // items, and the backdrop appears while the customer service button is hidden. A
                // tap while the panel is visible closes it.
                switch(cartView.getVisibility()){
                    case View.GONE:
                        if(CartManager.getInstance().getCartCount()>0){
                            cartView.setVisibility(View.VISIBLE);
                            transView.setVisibility(View.VISIBLE);
                            csView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case View.INVISIBLE:
                        if(CartManager.getInstance().getCartCount()>0){
                            cartView.setVisibility(View.VISIBLE);
                            transView.setVisibility(View.VISIBLE);
                            csView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case View.VISIBLE:
                        cartView.setVisibility(View.GONE);
                        transView.setVisibility(View.GONE);
                        csView.setVisibility(View.VISIBLE);
                        break;
                    default:break;
                }
			}
    	});

        // transView is the backdrop behind the open cart; tapping it closes the panel and restores
        // the customer service button.
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartView.setVisibility(View.GONE);
                transView.setVisibility(View.GONE);
                csView.setVisibility(View.VISIBLE);
            }
        });

        transView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

    	tv_clear_cart.setOnClickListener(new View.OnClickListener(){
    		
    		@Override
			public void onClick(View v) {
    			final MyAlertDialog ad = new MyAlertDialog(mContext);
				ad.setTitle("提示");
				ad.setMessage("确认清空购物车");
				ad.setPositiveButton("清空", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ad.dismiss();
						// Empties the whole CartManager cart, not just this product, then closes
						// the panel and re-runs checkOrder.
						CartManager.getInstance().clearCart();
						cartView.setVisibility(View.GONE);
                        transView.setVisibility(View.GONE);
                        csView.setVisibility(View.VISIBLE);
	                	checkOrder();
	                	cartAdapter.refresh(CartManager.getInstance().getCartList());
					}
				});
				ad.setNegativeButton("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
			}
    	});

        csView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users with no user info, users not logged in and owners viewing their own
                // product go to login. Anyone else opens a chat with the seller, passing the
                // seller's uid as a string.
                if (UserManager.getInstance().getUserInfo() == null || !UserManager.getInstance().isLogin() || (currService.getUid() == UserManager.getInstance().getUserInfo().getUid())) {
                    Intent intent = new Intent(mContext, LoginActivitySimple.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("chatType", 1);
                    intent.putExtra("userId", "" + currService.getUid());
                    intent.putExtra("peer_name", currService.getUsername());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sizes a ListView to show every row without scrolling, by summing each row's measured height
     * plus the dividers between rows. For example, three 100 px rows with a 2 px divider give 300
     * + 2 × 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh, with a null convertView, and measured with 0, 0, which is
            // MeasureSpec UNSPECIFIED on both axes, so it reports its natural size.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 初始化焦点
     */
    private void initDot() {

        // Cleared first so repeated calls do not stack dots.
        dot_list.clear();
        dots_ll.removeAllViews();

        for (int i = 0; i < imageUrls.size(); i++) {
            // 创建一个新的view对象
            View view = new View(mContext);
            // 判断选中哪一个
            if (i == 0) { // 第一个被选中
                view.setBackgroundResource(R.drawable.dot_focus);
            } else { // 其他没有被选中
                view.setBackgroundResource(R.drawable.dot_blur);
            }
            // 设置点对象的大小
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            // Dots are 10 × 10 raw pixels with 8 px on each side, not scaled by density.
            layoutParams.setMargins(8, 0, 8, 0);

            // 把dot添加到布局文件中
            dots_ll.addView(view, layoutParams);

            // 添加到集合
            dot_list.add(view);
        }

    }

    /**
     * Builds the carousel on message 0. initDot must run first, because the pager is created with
     * dot_list; the click callback is empty, so tapping a slide does nothing.
     */
    Handler slideHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                case 0:
                    initDot();
                    RollViewPager mAdvAdPager = new RollViewPager(mContext, dot_list, new RollViewPager.OnViewClickListener() {
                        @Override
                        public void viewClick(String clickUrl) {
                        }
                    });
                    mAdvAdPager.initImgUrl(imageUrls);
                    mAdvAdPager.startRoll();
                    // Any earlier pager is removed, so the new carousel replaces the old one
                    // instead of sitting beside it.
                    top_news_viewpager.removeAllViews();
                    top_news_viewpager.addView(mAdvAdPager);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * On message 0, runs initServiceDetail with msg.obj cast to ServiceEntity. The initial
     * ServiceEntity in the field is always overwritten before use.
     */
    Handler serviceDetailInfoHandler = new Handler() {
        ServiceEntity service = new ServiceEntity();

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            service = (ServiceEntity) msg.obj;
            switch (msg.what) {
                case 0:
                    initServiceDetail(service);
                    break;
                default:
                    break;
            }
        }
    };
    String titleNameTem = "";

    /**
     * Message 0 shows the progress dialog and queues the detail request for pid; everything else
     * happens in the response listener.
     */
    Handler handlerServiceDetailRequest = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showProgressDialog();
                    discoverDetailRequest = new DiscoverDetailRequest(pid, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("service", response.toString());
                            dissmissProgressDialog();
                            Gson gson = new Gson();
                            // Gson maps the whole response object onto ServiceEntity.
                            ServiceEntity service = gson.fromJson(response.toString(), ServiceEntity.class);
                            if(service==null){
                                Toast.makeText(mContext, "获取数据失败，再来一次", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            // currService is set before checkOrder, so the part-number-4 branch
                            // there can apply.
                            currService = service;
                            checkOrder();

                            acImageList.clear();
                            acImageList.addAll(service.getImgs());
                            // load image ressource
                            for (int i = 0; i < acImageList.size(); i++) {
                                String imageUrl = acImageList.get(i);
                                imageUrls.add(imageUrl);
                            }
                            // The carousel is built from the images just collected. The share
                            // image is the first of them, rewritten to its small variant.
                            slideHandler.sendEmptyMessage(0);
                            shareTitle = currService.getSname() + ":" + currService.getPname();
                            if (currService.getDescription() == null) {
                                shareContent = "";
                            } else {
                                // Share text is capped at 50 characters, e.g. a 120-character
                                // description keeps only its first 50.
                                if (currService.getDescription().length() > 50) {
                                    shareContent = currService.getDescription().substring(0, 50);
                                } else {
                                    shareContent = currService.getDescription();
                                }
                            }

                            shareImageUrl = acImageList.isEmpty() ? null : changeShareImageUrl(acImageList.get(0));
                            // The text fields are filled through serviceDetailInfoHandler, with
                            // currService carried as the message object.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = currService;
                            serviceDetailInfoHandler.sendMessage(msg);
                        }
                    });

                    // The TAG lets the queue address this request by tag.
                    discoverDetailRequest.setTag(TAG);
                    apiQueue.add(discoverDetailRequest);
                    break;
            }
        }
    };

    /**
     * Fills the product section. A store count of 0 or status 3 shows the sold-out label and hides
     * the count controls. Otherwise the count shows selfCount, and the minus button and count are
     * visible only when it is above 0.
     */
    public void initServiceDetail(ServiceEntity myService) {
        if(myService.getStoreCount()==0){
            ivPlus.setVisibility(View.GONE);
        }else{
            ivPlus.setVisibility(View.VISIBLE);
        }
        tvName.setText(myService.getPname());
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        tvPrice.setText(getResources().getString(R.string.rmb) + myService.getPrice());
        tvUnit.setText("/" + myService.getPriceUnit());
        tvSinglePrice.setText(getResources().getString(R.string.rmb) + myService.getSinglePrice());
        tvCommonPrice.setText("超市价:" + getResources().getString(R.string.rmb) + myService.getOldPrice());
        // setFlags replaces all of the paint's flags with the strike-through flag alone.
        tvCommonPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvAcForm.setText(myService.getDescription());
        if((myService.getStoreCount()==0)||(myService.getStatus()==3)){
            tvCount.setVisibility(View.GONE);
            ivMinus.setVisibility(View.GONE);
            ivPlus.setVisibility(View.GONE);
            findViewById(R.id.tv_sold_out).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tv_sold_out).setVisibility(View.GONE);
            tvCount.setText("" + selfCount);

            if (selfCount == 0) {
                ivMinus.setVisibility(View.INVISIBLE);
                tvCount.setVisibility(View.INVISIBLE);
            } else {
                ivMinus.setVisibility(View.VISIBLE);
                tvCount.setVisibility(View.VISIBLE);
            }
        }

        wbAcDetail.getSettings().setDefaultTextEncodingName("UTF-8");
        wbAcDetail.getSettings().setJavaScriptEnabled (true);
        // This local pid comes from the response and shadows the field.
        int pid = myService.getPid();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Both operands are ints, so the division truncates before the result is widened to float.
        // For example, a 1080 px wide screen at 480 dpi gives 1080 / 960 = 1.0.
        float rate = screenWidth / (getDensity()*2);

        // Passes the product id, the rate and the platform to the page as query parameters.
        wbAcDetail.loadUrl("http://api.shopbox.example/pinpaV3/discover/mDiscoverField.jsp?pid=" + pid + "&rate=" + rate  + "&platform=android");
        tvBuyCount.setText("" + myService.getBuyCount());
    }

    /**
     * Turns an image URL into its small variant for sharing. When "_bcut" is present, every
     * "_bcut" becomes "_s", e.g. "p_bcut.jpg" becomes "p_s.jpg"; otherwise every "_b" becomes
     * "_s", e.g. "p_b.jpg" becomes "p_s.jpg".
     */
    public String changeShareImageUrl(String source) {
        if (source.indexOf("_bcut") != -1) {
            return source.replace("_bcut", "_s");
        } else {
            return source.replace("_b", "_s");
        }
    }

    /**
     * Builds the one-key share panel from the fields set by the detail response, using the same
     * product link for the title, content and site; single sign-on is disabled during
     * authorization.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(shareTitle);
        oks.setTitleUrl("http://m.shopbox.example/product.jsp?pid=" + pid);
        oks.setText(shareContent);
        oks.setUrl("http://m.shopbox.example/product.jsp?pid=" + pid);
        oks.setComment("新芽闲置——闲置资源变现平台");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://m.shopbox.example/product.jsp?pid=" + pid);
        oks.setImageUrl(shareImageUrl);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Asks for confirmation before unshelving. Only the positive button posts to
     * handlerPauseMyServiceRequest, and the dialog is dismissed after that message is posted.
     */
    public void ReSure() {

        final MyAlertDialog ad = new MyAlertDialog(this);
        ad.setTitle("");
        ad.setMessage("删除之后不能恢复，确认删除？");
        ad.setPositiveButton("确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handlerPauseMyServiceRequest.sendEmptyMessage(0);
                ad.dismiss();

            }
        });
        ad.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

    }

    /**
     * Queues an update request for this pid under the logged-in user's uid. A result of 1 shows a
     * success toast and closes the screen; any other result shows a failure toast and stays. If
     * the constructor throws UnsupportedEncodingException, the exception is only printed and
     * nothing is queued.
     */
    public void ProductUpdates() {
        try {
            ServiceUpdateRequest updateRequest = new ServiceUpdateRequest(UserManager.getInstance().getUserInfo().getUid(), pid, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Gson gson = new Gson();
                    Log.e("update service json", response.toString());
                    PauseMyServiceRequestEntity pauseJson = gson.fromJson(response.toString(), PauseMyServiceRequestEntity.class);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = pauseJson;
                    if (pauseJson.getResult() == 1) {//成功
                        Toast.makeText(mContext, "上架成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(mContext, "上架失败", Toast.LENGTH_LONG).show();
                    }

                }
            });
            updateRequest.setTag(TAG);
            apiQueue.add(updateRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as ProductUpdates, using the clear-stock request: a result of 1 closes
     * the screen.
     */
    public void ClearStore() {
        try {
            ServiceClearStoreCountRequest clearRequest = new ServiceClearStoreCountRequest(UserManager.getInstance().getUserInfo().getUid(), pid, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Gson gson = new Gson();
                    Log.e("clear store count json", response.toString());
                    PauseMyServiceRequestEntity pauseJson = gson.fromJson(response.toString(), PauseMyServiceRequestEntity.class);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = pauseJson;
                    if (pauseJson.getResult() == 1) {//成功
                        Toast.makeText(mContext, "清空库存成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(mContext, "清空库存失败", Toast.LENGTH_LONG).show();
                    }

                }
            });
            clearRequest.setTag(TAG);
            apiQueue.add(clearRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 0 queues the unshelve request. A result of 1 closes the screen; any other result
     * leaves it open with a failure toast. An encoding failure in the constructor is only printed.
     */
    Handler handlerPauseMyServiceRequest = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        ServiceUnshelveRequest uRequest = new ServiceUnshelveRequest(UserManager.getInstance().getUserInfo().getUid(),
                                pid, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject reponse) {
                                Gson gson = new Gson();
                                Log.e("pause event json", reponse.toString());
                                PauseMyServiceRequestEntity pauseJson = gson.fromJson(reponse.toString(),
                                        PauseMyServiceRequestEntity.class);
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = pauseJson;
                                if (pauseJson.getResult() == 1) {//成功
                                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        uRequest.setTag(TAG);
                        apiQueue.add(uRequest);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Returns densityDpi (e.g. 480), not the density scale factor, and logs the display metrics.
     */
    private int getDensity() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        Log.d(TAG, "Density is " + displayMetrics.density + " densityDpi is " + displayMetrics.densityDpi + " height: " + displayMetrics.heightPixels
                + " width: " + displayMetrics.widthPixels);
        return displayMetrics.densityDpi;
    }

    /**
     * Sets both the web view and its container to full screen width, with the height converted
     * from dp to px; for example, 200 at density 3.0 gives 600 px. Because the work is posted to
     * the UI thread, this can be called from any thread.
     */
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wbAcDetail.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int)(height*getResources().getDisplayMetrics().density)));
                LL_acSpecifiction.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int)(height * getResources().getDisplayMetrics().density)));
            }
        });
    }

    /**
     * Decides whether ordering is allowed. When the whole count is 0 and the cart count is below
     * MainActivity.discountNum, the button is disabled and grey. It shows a fixed message for part
     * number 4, or otherwise the number of items still missing; for example, discountNum 6 with a
     * cart count of 4 shows 2. In every other case the button is enabled in the theme color.
     */
    public void checkOrder() {
        int all = CartManager.getInstance().getWholeCount();
        int sum = CartManager.getInstance().getCartCount();
        if((currService!=null)&&(currService.getPartNum()==4)&&(all==0)&&(sum<MainActivity.discountNum)){
            llRegist.setEnabled(false);
            llRegist.setBackgroundColor(Color.GRAY);
            tvPurchase.setText("未满足起送需求");
        }else if((all==0)&&(sum<MainActivity.discountNum)){
            llRegist.setEnabled(false);
            llRegist.setBackgroundColor(Color.GRAY);
            tvPurchase.setText("还需" + (MainActivity.discountNum - sum) + "份拼箱");
        }else{
            llRegist.setEnabled(true);
            llRegist.setBackgroundColor(getResources().getColor(R.color.title_theme));
            tvPurchase.setText("立即下单");
        }
        // The total and this product's count are always refreshed; the minus button and count are
        // hidden when the count is 0 or below.
        tvTotal.setText(getResources().getString(R.string.rmb) + CartManager.getInstance().getTotalPrice());
        tvCount.setText("" + CartManager.getInstance().getServiceCount(pid));

        if (CartManager.getInstance().getServiceCount(pid) <= 0) {
            ivMinus.setVisibility(View.INVISIBLE);
            tvCount.setVisibility(View.INVISIBLE);
        } else {
            ivMinus.setVisibility(View.VISIBLE);
            tvCount.setVisibility(View.VISIBLE);
        }
    }
}
