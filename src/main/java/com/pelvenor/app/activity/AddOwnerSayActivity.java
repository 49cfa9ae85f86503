/*
 * Collects a text and an optional picture and hands them back to the calling screen as the result
 * extras "text" and "img". The picture comes from the gallery picker, and onActivityResult turns
 * the picked URI into a compressed file in imgFile and previews it. On submit, a logged-in user
 * either returns at once with an empty img, or first uploads imgFile and returns the image path
 * the server sends back. An "index" extra passed in marks an edit of an existing entry. It is sent
 * back with result code 2 instead of RESULT_OK.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.UploadActivityImgRequest;
import com.pelvenor.app.util.BitmapUtil;
import com.pelvenor.app.util.TakePictureUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOwnerSayActivity extends PPBaseActivity{

	private View backView;
	private LinearLayout add_ownersay_img;
	private ImageView add_ownersay_img_show;

	private View addOwnersayImg;
	private File imgFile;
	private EditText ownerSayString;
	private Button submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_owner_say);
		
		backView = findViewById(R.id.ownersay_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		add_ownersay_img_show = (ImageView)findViewById(R.id.add_ownersay_img_show);
		// Tapping the preview reopens the picker, so a chosen picture can be replaced;
		// onActivityResult does not look at the request code 1000.
		add_ownersay_img_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				startActivityForResult(picture, 1000);
			}
		});
		add_ownersay_img = (LinearLayout)findViewById(R.id.add_ownersay_img);
		submit = (Button) findViewById(R.id.ownersay_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().isLogin()) {
					// Without a picture, an edit (index 0 or above) returns code 2 with the index,
					// while a new entry returns RESULT_OK; img is an empty string in both cases.
					if(imgFile == null && index >-1){
						Intent data_ = new Intent();
						data_.putExtra("index", index);
						data_.putExtra("img", "");
						data_.putExtra("text", ownerSayString.getText().toString());
						setResult(2, data_);
						AddOwnerSayActivity.this.finish();
					}  else if(imgFile == null){
						Intent data_ = new Intent();
						data_.putExtra("img", "");
						data_.putExtra("text", ownerSayString.getText().toString());
						setResult(RESULT_OK, data_);
						AddOwnerSayActivity.this.finish();
					}else {
						showProgressDialog();
						new UploadActivityImgRequest(UserManager.getInstance().getUserInfo().getUid(),imgFile,new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(final JSONObject response) {
								// The dialog, toast and finishing intents are handled inside
								// runOnUiThread, so they run on the main thread.
								runOnUiThread(new Runnable() {
									public void run() {
										dissmissProgressDialog();
										try {
											if(response.getInt("result") == 1){
									    		// The server's imgsrc becomes the img extra, and the
									    		// same index test as the no-picture branch picks
									    		// result code 2 or RESULT_OK.
									    		picPath = response.getString("imgsrc");
									    		if(index >= 0){
													Intent data_ = new Intent();
													data_.putExtra("index", index);
													data_.putExtra("img", picPath);
													data_.putExtra("text", ownerSayString.getText().toString());
													setResult(2, data_);
													AddOwnerSayActivity.this.finish();
									    		}else{
													Intent data = new Intent();
													data.putExtra("img", picPath);
													data.putExtra("text", ownerSayString.getText().toString());
													setResult(RESULT_OK, data);
													AddOwnerSayActivity.this.finish();
									    		}
									    	}else{
									    		Toast.makeText(mContext, "上传图片失败，请重试", 1000).show();
									    	}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								Log.d("response", response.toString());
							}
						},new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dissmissProgressDialog();
								Toast.makeText(mContext, "上传图片失败，请重试", 1000).show();
							}
						});
					}
				}else {
					
					Intent intent = new Intent(mContext,LoginActivity.class);
					startActivity(intent);
				}
				
			}
			
		});
		
		addOwnersayImg = findViewById(R.id.add_ownersay_img);
		addOwnersayImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				startActivityForResult(picture, 1000);
			}
		});

		ownerSayString = (EditText) findViewById(R.id.add_ownersay_string);

		String text = getIntent().getStringExtra("text");
		// -1 means no entry is being edited; both submit branches test this value to choose the
		// result code.
		index = getIntent().getIntExtra("index", -1);
		if(text != null){
			ownerSayString.setText(text);
		}
		
	}
	/**
	 * Image path returned by the last successful upload.
	 */
	private String picPath = "";
	int index =-1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns a code other than RESULT_OK and leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			String scheme = uri.getScheme();

			// A file URI carries its path directly, while a content URI is resolved to a path
			// through TakePictureUtil; either path is compressed into the file that submit
			// uploads.
			if (scheme.equalsIgnoreCase("file")) {
				// 获取文件路径
				String picPath = uri.getPath();
				imgFile = BitmapUtil.compressFile(picPath);

			} else if (scheme.equals("content")) {
				String fileStr = TakePictureUtil.getImageFilePathName(uri,
						mContext);
				if (fileStr != null) {
					imgFile = BitmapUtil.compressFile(fileStr);
				}
			}
			// A pick that gives no file, with none picked before, leaves the screen as it is.
			if (imgFile == null) {
				return;
			}
			// The add placeholder is hidden and the preview takes its place.
			add_ownersay_img.setVisibility(View.GONE);
			add_ownersay_img_show.setVisibility(View.VISIBLE);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			options.outWidth = 250;
			options.outHeight = 150;
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.toString(), options);
			add_ownersay_img_show.setImageBitmap(bitmap);
		}
	}
}
