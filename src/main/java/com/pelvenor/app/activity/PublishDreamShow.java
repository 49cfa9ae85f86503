/*
 * Composes a post from text and images chosen from the camera or the gallery. Each image is saved
 * as a file path in listImgFile, and a thumbnail goes into imgLayout at the same index. On send,
 * if images exist, they are uploaded together first, and the server's "imgsrc" string then goes
 * into the publish request. Otherwise the post is published straight away with an empty image
 * string. The publish request also carries the location from MapFragment.aLocation. The progress
 * dialog shown before sending is dismissed on each response and error path.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.util.DensityUtil;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.fragment.MapFragment;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.DreamShowPublishRequest;
import com.pelvenor.app.network.api.UploadActivityImgRequest;
import com.pelvenor.app.util.BitmapUtil;
import com.pelvenor.app.util.TakePictureUtil;
import com.pelvenor.app.view.FixGridLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秀场 - 发布页
 *
 */
public class PublishDreamShow extends PPBaseActivity{

	private EditText edT;
	private FixGridLayout imgLayout;
	
	/**
	 * Entry i corresponds to child i of imgLayout; adding and deleting keep that alignment.
	 */
	private List<String> listImgFile;// 图片路径
	
	/**
	 * Thumbnail side in pixels, converted from 80dp; at density 2.0 it is 160.
	 */
	private int imgW = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dream_show_layout);
		
		edT = (EditText) findViewById(R.id.edit_contenx);
		imgLayout = (FixGridLayout) findViewById(R.id.imgGroup);
		
		listImgFile = new ArrayList<String>();
		
		imgW = DensityUtil.dip2px(this, 80);
		imgLayout.setmCellHeight(imgW);
		imgLayout.setmCellWidth(imgW);
	}
	
	public void onClick(View v) {
		// Item 0 starts the camera with request 1001 and item 1 the gallery with request 1000.
		// onActivityResult treats 1000 as gallery and every other code as camera.
		if(v.getId()==R.id.addImg){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[]{"拍照","从手机相册里选择"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(camera, 1001);
						
					}else if(which==1){
						Intent picture = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picture, 1000);
					}
				}
			});
			Dialog dialog = builder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}else if(v.getId() == R.id.tv_send){
			try {
				postServer();
			} catch (UnsupportedEncodingException e) {
				Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void postServer() throws UnsupportedEncodingException{
		// Trimmed-empty text is rejected only when no image is attached either.
		if(edT.getText().toString().trim().length()<=0 && listImgFile.size() <=0){
			Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_LONG).show();
		}else{
			showProgressDialog();
			//先上传，后发布
			if(listImgFile.size()>0){
				File[] fils = new File[listImgFile.size()];
				for(int i = 0; i<listImgFile.size(); i++){
					fils[i] = new File(listImgFile.get(i));
				}
				
				// All files go in one upload. A result of 1 passes the returned "imgsrc" to
				// sendUp, while any other result or a JSON failure dismisses the dialog with a
				// toast.
				new UploadActivityImgRequest(UserManager.getInstance().getUserInfo().getUid(), fils, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						// The response is handled on the UI thread because it touches the dialog
						// and shows toasts.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(response.getInt("result")==1){
										sendUp(response.getString("imgsrc"));
									}
									else {
										dissmissProgressDialog();
										Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									dissmissProgressDialog();
									Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				} , new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dissmissProgressDialog();
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
					}
				});
				
			}else{
				sendUp("");
			}
			
		}
	}
	
	private void sendUp(String img) throws UnsupportedEncodingException{
		// The trimmed text is passed as two separate arguments. Longitude and latitude come from
		// the static MapFragment.aLocation and are converted to strings.
		DreamShowPublishRequest request = new DreamShowPublishRequest(UserManager.getInstance().getUserInfo().getUid(), edT.getText().toString().trim(), 
				edT.getText().toString().trim(), img, MapFragment.aLocation.getLongitude()+"", MapFragment.aLocation.getLatitude()+"", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				dissmissProgressDialog();
				try {
					// Only result 1 closes the page. A JSONException is just printed, since the
					// dialog was already dismissed above.
					if(response!=null && response.getInt("result")==1){
						finish();
						Toast.makeText(mContext, "发布成功！", 1000).show();
					}else{
						Toast.makeText(mContext, "发布出错，请稍后重试", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}) {
			// deliverError is overridden so that, after the base delivery, the dialog is dismissed
			// and an error toast shown.
			@Override
			public void deliverError(VolleyError error) {
				super.deliverError(error);
				dissmissProgressDialog();
				Toast.makeText(mContext, "发布出错，请稍后重试", 1000).show();
			}
		};
		apiQueue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outHeight = imgW;
			options.outWidth = imgW;
			String imgFile ;
			
			// 1000 is the gallery request; any other code goes down the camera path.
			if(requestCode==1000){
				imgFile = getPic(data);
			}else{
				imgFile = getCamerPathFile(data);
			}
			
			if(imgFile!=null){
				Bitmap bmp = BitmapFactory.decodeFile(imgFile, options);
				
				final View vTem = getLayoutInflater().inflate(R.layout.publish_dream_item_img, null, false);
				ImageView addView = (ImageView) vTem.findViewById(R.id.imgV);
				
				addView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView.setImageBitmap(bmp);
				
				// The new thumbnail's index is the current image count, so it lines up with the
				// listImgFile.add that follows. The tag keeps this first index and is not updated
				// after deletions.
				int index = listImgFile.size();
				vTem.setTag(index);
				imgLayout.addView(vTem, index);
				
				listImgFile.add(imgFile);
				
				//监听，查看大图或删除
				vTem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(PublishDreamShow.this);
						builder.setItems(new String[]{"查看","删除"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which==0){
									// current position, earlier deletions shift the images
									int index = imgLayout.indexOfChild(vTem);
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri uri = Uri.fromFile(new File(listImgFile.get(index)));
									intent.setDataAndType(uri, "image/*");
									startActivity(intent);
								}else{
									// The position is looked up fresh, and both lists drop the
									// same index so they stay aligned.
									int index = imgLayout.indexOfChild(vTem);
									listImgFile.remove(index);
									imgLayout.removeViewAt(index);
								}
							}
						});
						Dialog dialog = builder.create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
					}
				});
				
				
			}
		}else{
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A file URI uses its path directly, and a content URI is resolved through TakePictureUtil.
	 * Both are compressed by BitmapUtil.compressFile. Any other scheme, or an unresolved content
	 * URI, returns null, and the caller then adds nothing.
	 */
	private String getPic(Intent data) {
		Uri uri = data.getData();
		String scheme = uri.getScheme();
		File imgFile = null;
		if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
			String path = uri.getPath();
			imgFile = BitmapUtil.compressFile(path);
		} else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			String fileStr = TakePictureUtil.getImageFilePathName(uri, mContext);
			if (fileStr != null) {
				imgFile = BitmapUtil.compressFile(fileStr);
			} 
		}

		if(imgFile==null)
			return null;
		else
			return imgFile.toString();
	}
	/**
	 * 新建文件储存路径
	 * @param data
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCamerPathFile(Intent data){
		// This is the bitmap the camera returns in the "data" extra, since no output URI was given
		// to ACTION_IMAGE_CAPTURE.
		Bitmap b =(Bitmap)data.getExtras().get("data");      
		// The pattern gives a 14-digit name, which becomes a .jpg directly under external storage.
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyyMMddhhmmss");       
		String name=dateformat.format(new Date());
		//文件路径
		String srcPath = Environment.getExternalStorageDirectory().toString()+File.separator+name+".jpg";
		System.out.println(srcPath+"----------保存路径1");
		File myCaptureFile = new File(srcPath);   

		BufferedOutputStream bos;
		try {   
			// The file is written only when external storage is mounted; otherwise a toast is
			// shown and null is returned.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
				if(!myCaptureFile.getParentFile().exists())   //判断文件目录是否存在
					myCaptureFile.getParentFile().mkdirs(); 
				
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));     
				// The bitmap is re-encoded as JPEG at quality 80.
				b.compress(Bitmap.CompressFormat.JPEG, 80, bos);    
				bos.flush();    
				bos.close();
				return srcPath; //返回图片路径
			}else{
				Toast toast = Toast.makeText(this, 
				          "保存失败，SD卡无效", 
				          Toast.LENGTH_SHORT);       
				   toast.show();
			}
		} catch (FileNotFoundException e) {     
			e.printStackTrace(); 
		} catch (IOException e) {      
			e.printStackTrace();
		}
		
		// Unmounted storage or any file error ends here, so the caller adds no thumbnail.
		return null;
	}
}
