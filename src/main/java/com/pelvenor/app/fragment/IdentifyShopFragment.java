/*
 * Shop verification form: a shop name, a picked province/city/district plus a detail address, and
 * two photos, sent with IdentifySubmitRequest. It works with the host MyIdentifyActivity through
 * that activity's static fields. sv drives the status line and the submit button, and selected
 * carries the picture request code. licenceImgUrl and authorIdImgUrl hold the upload results that
 * picHandler shows and submit sends. The host must be a MyIdentifyActivity, because onAttach casts
 * it.
 */
package com.pelvenor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvenor.app.PPBaseFragment;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.MyIdentifyActivity;
import com.pelvenor.app.activity.ShopWaitingIdentiyActivity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.IdentifySubmitRequest;
import com.pelvenor.app.view.AddressSelectVIew;

import org.json.JSONObject;

/**
 * 店铺认证：店名、地址和两张照片（营业执照、法人身份证），照片由 MyIdentifyActivity 上传；审核中时进入等待页
 */
public class IdentifyShopFragment extends PPBaseFragment implements View.OnClickListener {
	private View view;
	private TextView tv_status, tv_address;
	private EditText et_sname, et_address_detail;
	private ImageView iv_licence, iv_author_id;
	private Button btn_submit;
	private String address1, address2, address3;

	/** 上传完成：1 营业执照，2 法人身份证 */
	private Handler picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (view == null) {
				return;
			}
			// The message only says which photo is done; the URL is read from the host's static
			// field, so the host must set it before sending 1 or 2.
			if (msg.what == 1) {
				ImageLoader.getInstance().displayImage(MyIdentifyActivity.licenceImgUrl, iv_licence);
			} else if (msg.what == 2) {
				ImageLoader.getInstance().displayImage(MyIdentifyActivity.authorIdImgUrl, iv_author_id);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MyIdentifyActivity) activity).shopHandler(picHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shop_identify, container, false);
		tv_status = (TextView) view.findViewById(R.id.tv_shop_status);
		et_sname = (EditText) view.findViewById(R.id.et_sname);
		tv_address = (TextView) view.findViewById(R.id.tv_shop_address);
		et_address_detail = (EditText) view.findViewById(R.id.et_address_detail);
		iv_licence = (ImageView) view.findViewById(R.id.iv_licence);
		iv_author_id = (ImageView) view.findViewById(R.id.iv_author_id);
		btn_submit = (Button) view.findViewById(R.id.btn_shop_submit);
		// All five views share this listener, and onClick tells them apart by identity; any view
		// not matched falls through to picture picking.
		View[] clickable = { tv_status, tv_address, iv_licence, iv_author_id, btn_submit };
		for (View v : clickable) {
			v.setOnClickListener(this);
		}
		// Cleared on every view creation, so submit needs photos uploaded for this view, and
		// images from an earlier view are never sent.
		MyIdentifyActivity.licenceImgUrl = null;
		MyIdentifyActivity.authorIdImgUrl = null;
		showStatus();
		return view;
	}

	/** 按 MyIdentifyActivity.sv 显示状态：已认证（1）或审核中（2）时不能再提交 */
	public void showStatus() {
		if (view == null) {
			return;
		}
		// Example: sv 2 shows the under-review text and disables submit; sv 0, or any value other
		// than 1 and 2, shows the prompt with submit enabled.
		int sv = MyIdentifyActivity.sv;
		tv_status.setText(sv == 1 ? "已通过店铺认证" : sv == 2 ? "店铺认证审核中，点击查看" : "请填写店铺信息并上传营业执照和法人身份证照片");
		btn_submit.setEnabled(sv != 1 && sv != 2);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_status) {
			if (MyIdentifyActivity.sv == 2) {
				startActivity(new Intent(getActivity(), ShopWaitingIdentiyActivity.class));
			}
		} else if (v == tv_address) {
			// A new picker is built on each tap and kept in the host's static field; its callback
			// stores the three parts and shows them joined without separators.
			MyIdentifyActivity.addressView = new AddressSelectVIew(getActivity(),
					new AddressSelectVIew.OnAddressSelectedListener() {
						@Override
						public void onAddressSelected(String province, String city, String district) {
							address1 = province;
							address2 = city;
							address3 = district;
							tv_address.setText(province + city + district);
						}
					});
			MyIdentifyActivity.addressView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} else if (v == btn_submit) {
			submit();
		} else {
			// Only the two image views reach here: the licence uses request code 1004 and the ID
			// uses 1005. Starting the picker on the activity sends the result to the activity's
			// onActivityResult under that code.
			MyIdentifyActivity.selected = v == iv_licence ? 1004 : 1005;
			Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getActivity().startActivityForResult(picture, MyIdentifyActivity.selected);
		}
	}

	private void submit() {
		String sname = et_sname.getText().toString().trim();
		String detail = et_address_detail.getText().toString().trim();
		// Checks stop at the first failure with a toast: name first, then address (province picked
		// and detail typed), then both uploaded photos.
		if (sname.length() == 0) {
			Toast.makeText(getActivity(), "请输入店铺名称", Toast.LENGTH_SHORT).show();
		} else if (address1 == null || detail.length() == 0) {
			Toast.makeText(getActivity(), "请选择店铺地址并填写详细地址", Toast.LENGTH_SHORT).show();
		} else if (MyIdentifyActivity.licenceImgUrl == null || MyIdentifyActivity.authorIdImgUrl == null) {
			Toast.makeText(getActivity(), "请上传营业执照和法人身份证照片", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog();
			apiQueue.add(new IdentifySubmitRequest(UserManager.getInstance().getUserInfo().getUid(), sname, address1,
					address2, address3, detail, MyIdentifyActivity.licenceImgUrl, MyIdentifyActivity.authorIdImgUrl,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							dissmissProgressDialog();
							// The dialog is dismissed first; the reply is then dropped if the
							// fragment has been detached, since the toasts and intents need an
							// activity.
							if (getActivity() == null) {
								return;
							}
							// On result 1 the host's statusHandler gets message 1 before the
							// waiting page opens; any other result shows the server's message and
							// leaves the form as it is.
							if (response.optInt("result") == 1) {
								Toast.makeText(getActivity(), "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
								((MyIdentifyActivity) getActivity()).statusHandler.sendEmptyMessage(1);
								startActivity(new Intent(getActivity(), ShopWaitingIdentiyActivity.class));
							} else {
								Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					}));
		}
	}
}
