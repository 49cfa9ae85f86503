/*
 * Builds an editable, scrolling list of blocks that each pair an optional image URL with an
 * editable text. The list is restored from the static memList, or starts with one blank block.
 * Blocks can be added, edited, deleted or reordered, and editing or adding goes through
 * AddOwnerSayActivity. dataList and the children of contentL are kept in lockstep: entry i
 * describes child view i. invalidate turns the blocks into an HTML string plus a plain snapshot
 * and stores both in AddServiceActivity or AddEventActivity, depending on the "from" extra.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 图文详情发布页
 *
 */
public class PublishActiveActivity extends PPBaseActivity{

	private LinearLayout contentL;
	private ScrollView scrollView;
	/**
	 * Index i matches child i of contentL, so every insert, remove or move must hit both at the
	 * same index. Each map holds "img" as a URL String, "text" as the block's EditText and "imgV"
	 * as its ImageView.
	 */
	private LinkedList<HashMap<String, Object>> dataList = new LinkedList<HashMap<String,Object>>();

	/**
	 * Plain-string copy of the blocks ("img" and "text"). It is static, so it outlives this
	 * activity and lets a reopened page rebuild the same blocks. invalidate rebuilds it.
	 */
	public static List<HashMap<String, String>> memList = new ArrayList<HashMap<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_active_img_layout);

		contentL = (LinearLayout) findViewById(R.id.desc_content);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		// A null or empty snapshot still yields one blank block, so the page never opens with
		// nothing to edit.
		if(memList != null && memList.size() > 0){
			for(int i=0;i<memList.size();i++){
				HashMap<String, String> map_tem = new HashMap<String, String>();
				map_tem.put("img",memList.get(i).get("img"));
				map_tem.put("text",memList.get(i).get("text"));
				addItem(map_tem);
			}
		}else{
			HashMap<String, String> map_tem = new HashMap<String, String>();
			map_tem.put("img","");
			map_tem.put("text","");
			addItem(map_tem);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identify_submit:
			invalidate(v);
			
			startActivity(new Intent(this, "service".equals(getIntent().getStringExtra("from")) ? PreShowServiceDetail.class : PreShowOngoingAcDetail.class));
			finish();
		case R.id.save_back:
			invalidate(v);
			break;
		case R.id.addimg_button:
			Intent intent_ = new Intent(this, AddOwnerSayActivity.class);
			// The button sits two parents below the block root inflated in addItem. The root's
			// index in contentL is also its dataList index, and it comes back in the result that
			// carries code 2.
			intent_.putExtra("index", contentL.indexOfChild((View)v.getParent().getParent()));
			intent_.putExtra("text", ((EditText)dataList.get(contentL.indexOfChild((View)v.getParent().getParent())).get("text")).getText().toString());
			// onActivityResult branches on resultCode, not on this request code.
			startActivityForResult(intent_, 2);
			break;
		case R.id.content_img:
			Intent intent0 = new Intent(this, AddOwnerSayActivity.class);
			intent0.putExtra("index", contentL.indexOfChild((View)v.getParent().getParent()));
			intent0.putExtra("text", ((EditText)dataList.get(contentL.indexOfChild((View)v.getParent().getParent())).get("text")).getText().toString());
			startActivityForResult(intent0, 2);
			break;
		case R.id.addcontent:
			Intent intent = new Intent(this, AddOwnerSayActivity.class);
			// No "index" extra is sent, so a RESULT_OK reply appends a new block rather than
			// editing one.
			startActivityForResult(intent, 0);
			
			break;
		case R.id.delet_con:
			// Delete, up and down controls sit three parents below the block root, one level
			// deeper than the image controls.
			int index_t0 = contentL.indexOfChild((View)v.getParent().getParent().getParent());
			dataList.remove(index_t0);
			contentL.removeViewAt(index_t0);
			break;
		case R.id.up_con:
			int index_t1 = contentL.indexOfChild((View)v.getParent().getParent().getParent());
			// The first block cannot move up. For example, index 2 is removed and reinserted at 1
			// in dataList, and its view is moved the same way.
			if(index_t1!=0){
				HashMap<String, Object> h_t_1 = dataList.remove(index_t1);
				dataList.add(index_t1-1,h_t_1);
				View view_tt_1 = contentL.getChildAt(index_t1);
				contentL.removeView(view_tt_1);
				contentL.addView(view_tt_1, index_t1-1);
			}
			break;
		case R.id.down_con:
			int index_t2 = contentL.indexOfChild((View)v.getParent().getParent().getParent());
			// The last block cannot move down.
			if(index_t2!=dataList.size()-1){
				HashMap<String, Object> h_t_2 = dataList.remove(index_t2);
				dataList.add(index_t2+1,h_t_2);
				View view_tt = contentL.getChildAt(index_t2);
				contentL.removeView(view_tt);
				contentL.addView(view_tt, index_t2+1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 edits the block at "index". The text is always replaced, but an empty img keeps
		// the block's current image.
		if(resultCode == 2){
			int index = data.getIntExtra("index", -1);
			String imgurl = data.getStringExtra("img");
			String text = data.getStringExtra("text");
			
			if(imgurl.length()>0) dataList.get(index).put("img", imgurl);
			
			// The "text" entry is the block's EditText, read here through its TextView type.
			TextView tv_tem = (TextView)dataList.get(index).get("text");
			ImageView im_tem = (ImageView)dataList.get(index).get("imgV");
			tv_tem.setText(text);

			if(imgurl.length()>0){
				((RelativeLayout)im_tem.getParent()).getChildAt(1).setVisibility(View.GONE);
				im_tem.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imgurl, im_tem);
			}
		}else if(resultCode == RESULT_OK){
			HashMap<String, String> map_tem = new HashMap<String, String>();
			map_tem.put("img", data.getStringExtra("img"));
			map_tem.put("text", data.getStringExtra("text"));
			addItem(map_tem);
		}
	}

	/**添加内容项*/
	private void addItem(HashMap<String, String> map_tem) {
		// Inflated with no parent, so contentL.addView below appends it as the last child,
		// matching the dataList.add before it.
		View v = getLayoutInflater().inflate(R.layout.activity_shop_indentify_content_item, null, false);
		ImageView imV = (ImageView)v.findViewById(R.id.content_img);
		View addView = v.findViewById(R.id.addimg_button);
		EditText tv = (EditText)v.findViewById(R.id.mydesc);

		HashMap<String, Object> mapObj = new HashMap<String, Object>();
		mapObj.put("img", map_tem.get("img"));
		mapObj.put("text", tv);
		mapObj.put("imgV", imV);
		dataList.add(mapObj);

		// An empty img string shows the add-image button instead of the ImageView.
		if(map_tem.get("img").length()<=0){
			imV.setVisibility(View.GONE);
			addView.setVisibility(View.VISIBLE);
		}else{
			imV.setVisibility(View.VISIBLE);
			addView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(map_tem.get("img"), imV);
		}

		tv.setText(map_tem.get("text"));

		contentL.addView(v);

		// The scroll is posted so it runs after the new view is laid out, letting fullScroll reach
		// the real bottom.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	private void invalidate(View v){
		if(dataList.size() >= 0){
			// Example: a block with img "a.jpg" and text "x\ny" adds <p><img
			// src="a.jpg"/></p><p>x</br>y</p> after this style. Blocks with blank text add no text
			// paragraph.
			String htmlT = "<style>p{font-size:13dp;font-family:Microsoft Yahei;color:#818181;width:100%;}img{width:100%;}</style>";
			for(int i=0;i<dataList.size();i++){
				HashMap<String, Object> htO = dataList.get(i);
				if(htO.get("img").toString().length() > 0)
					htmlT = htmlT + "<p><img src=\""+htO.get("img").toString()+"\"/></p>";
				String text = ((EditText)htO.get("text")).getText().toString().trim();
				if(text.length() > 0){
					text = text.replaceAll("\n", "</br>");
					htmlT = htmlT + "<p>"+text+"</p>";
				}
			}
			
			// Only a "from" of "service" targets AddServiceActivity; a null or any other value
			// targets AddEventActivity.
			if(getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("service"))
				AddServiceActivity.html = htmlT;
			else
				AddEventActivity.html = htmlT;
			
			// The snapshot list is cleared in place. Once assigned below, the other activity's
			// memList field refers to this same list object.
			if(memList != null)
				memList.clear();
			else
				memList = new ArrayList<HashMap<String,String>>();
			for(int i=0;i<dataList.size();i++){
				HashMap<String, String> map_tem = new HashMap<String, String>();
				map_tem.put("img", dataList.get(i).get("img").toString());
				map_tem.put("text", ((EditText)dataList.get(i).get("text")).getText().toString().trim());
				memList.add(map_tem);
			}

			if(getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("service"))
				AddServiceActivity.memList = memList;
			else
				AddEventActivity.memList = memList;

			// The keyboard is hidden using the clicked view's window token before finishing.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		}else{
			Toast.makeText(mContext, "请上传店铺详情信息", Toast.LENGTH_LONG).show();
		}
	}
}
