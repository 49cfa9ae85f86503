/*
 * Handles the personal identity step: it collects a real name and ID number, lets the user pick
 * three photos, and submits everything. Photo picks start on the hosting MyIdentifyActivity with
 * request codes 1001 to 1003. The fragment then expects messages 1 to 3 on picHandler, which it
 * hands to that activity in onAttach, and shows the matching URL from the activity's static
 * fields. A successful submit notifies the activity through statusHandler.
 */
package com.pelvenor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.IdentifySubmitRequest;

import org.json.JSONObject;

/**
 * 实名认证：姓名、身份证号和三张照片（正面、背面、手持），照片由 MyIdentifyActivity 上传
 */
public class IdentifyPersonalFragment extends PPBaseFragment implements View.OnClickListener {
	/**
	 * Null until onCreateView runs; handleMessage and showStatus return early while it is null, so
	 * anything arriving before inflation is dropped.
	 */
	private View view;
	private TextView tv_status;
	private EditText et_real_name, et_id_number;
	private ImageView iv_front, iv_back, iv_real;
	private Button btn_submit;

	/** 上传完成：1 正面，2 背面，3 手持 */
	private Handler picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (view == null) {
				return;
			}
			if (msg.what == 1) {
				ImageLoader.getInstance().displayImage(MyIdentifyActivity.frontImgUrl, iv_front);
			} else if (msg.what == 2) {
				ImageLoader.getInstance().displayImage(MyIdentifyActivity.backImgUrl, iv_back);
			} else if (msg.what == 3) {
				ImageLoader.getInstance().displayImage(MyIdentifyActivity.realImgUrl, iv_real);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The cast below means only a MyIdentifyActivity can host this fragment; any other
		// activity throws ClassCastException here.
		super.onAttach(activity);
		((MyIdentifyActivity) activity).myPicHandler(picHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal_identify, container, false);
		tv_status = (TextView) view.findViewById(R.id.tv_person_status);
		et_real_name = (EditText) view.findViewById(R.id.et_real_name);
		et_id_number = (EditText) view.findViewById(R.id.et_id_number);
		iv_front = (ImageView) view.findViewById(R.id.iv_id_front);
		iv_back = (ImageView) view.findViewById(R.id.iv_id_back);
		iv_real = (ImageView) view.findViewById(R.id.iv_id_real);
		btn_submit = (Button) view.findViewById(R.id.btn_person_submit);
		iv_front.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_real.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// 新的一次认证从空白照片开始
		MyIdentifyActivity.frontImgUrl = null;
		MyIdentifyActivity.backImgUrl = null;
		MyIdentifyActivity.realImgUrl = null;
		showStatus();
		return view;
	}

	/** 按 MyIdentifyActivity.pv 显示状态：已认证（1）或审核中（2）时不能再提交 */
	public void showStatus() {
		if (view == null) {
			return;
		}
		int pv = MyIdentifyActivity.pv;
		tv_status.setText(pv == 1 ? "已通过实名认证" : pv == 2 ? "实名认证审核中，请耐心等待" : "请填写真实信息并上传身份证照片");
		// The button is enabled for every pv value other than 1 and 2, including 0 and unknown
		// codes.
		btn_submit.setEnabled(pv != 1 && pv != 2);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_submit) {
			submit();
			return;
		}
		// Maps the tapped view to a request code: front gives 1001, back gives 1002, and any other
		// view, which here is iv_real, gives 1003. The code is also stored in
		// MyIdentifyActivity.selected.
		MyIdentifyActivity.selected = v == iv_front ? 1001 : v == iv_back ? 1002 : 1003;
		Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Started on the activity rather than the fragment, so the result is delivered to
		// MyIdentifyActivity.onActivityResult with the code unchanged.
		getActivity().startActivityForResult(picture, MyIdentifyActivity.selected);
	}

	private void submit() {
		String name = et_real_name.getText().toString().trim();
		String idNo = et_id_number.getText().toString().trim();
		// Checks stop at the first failure. Since matches tests the whole string, the ID must be
		// exactly 15 digits or 17 digits followed by a digit, X or x: 16 digits fail, while 17
		// digits plus x pass. All three photo URLs must also be set.
		if (name.length() == 0) {
			Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
		} else if (!idNo.matches("\\d{15}|\\d{17}[\\dXx]")) {
			Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
		} else if (MyIdentifyActivity.frontImgUrl == null || MyIdentifyActivity.backImgUrl == null
				|| MyIdentifyActivity.realImgUrl == null) {
			Toast.makeText(getActivity(), "请上传身份证正面、背面和手持照片", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog();
			// The uid comes from the user cached in UserManager, and the three URLs are read only
			// after the null checks above.
			apiQueue.add(new IdentifySubmitRequest(UserManager.getInstance().getUserInfo().getUid(), name, idNo,
					MyIdentifyActivity.frontImgUrl, MyIdentifyActivity.backImgUrl, MyIdentifyActivity.realImgUrl,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							dissmissProgressDialog();
							// The fragment may have been detached while the request ran, and with
							// no activity there is nothing to toast or notify.
							if (getActivity() == null) {
								return;
							}
							// On result 1, the activity's statusHandler receives empty message 0;
							// any other value shows the reply's message field.
							if (response.optInt("result") == 1) {
								Toast.makeText(getActivity(), "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
								((MyIdentifyActivity) getActivity()).statusHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					}));
		}
	}
}
