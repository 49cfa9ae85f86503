/*
 * Shows the payment detail of one order and lets the user submit a complaint about it. onCreate
 * shows the image and title from the intent at once, then requests the detail using the logged-in
 * user's uid and the intent's "acid". On success it fills in the amount, the order number and both
 * times; otherwise it toasts and closes the screen. onClick opens a dialog for a reason, and a
 * reason that is not blank goes to postDefend, which sends the same request class with the reason
 * as an extra argument.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ShowPayDetailRequest;
import com.pelvenor.app.widget.MyInfoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPayGoingDetail extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pay_ongoing_detail_layout);
        // The image is loaded only when the "img" extra is present. The title is set either way.
        if (getIntent().getStringExtra("img") != null)
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"), (ImageView) findViewById(R.id.imgv));
        ((TextView) findViewById(R.id.t1)).setText(getIntent().getStringExtra("title"));
        ShowPayDetailRequest request = new ShowPayDetailRequest(UserManager.getInstance().getUserInfo().getUid() + "", getIntent().getStringExtra("acid"),
                new Response.Listener<JSONObject>() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // total_fee is in cents and is divided by 100.0, so "#0.##" turns 1234
                            // into "￥12.34" and 1200 into "￥12". The same amount fills t2 and t4.
                            // The times arrive in seconds, are multiplied by 1000 for Date, and
                            // are shown in the device's default time zone.
                            if (response.getInt("result") == 1) {
                                ((TextView) findViewById(R.id.t2)).setText("￥" + new DecimalFormat("#0.##").format(response.getInt("total_fee") / 100.0));
                                ((TextView) findViewById(R.id.t4)).setText("￥" + new DecimalFormat("#0.##").format(response.getInt("total_fee") / 100.0));
                                ((TextView) findViewById(R.id.t5)).setText("订单编号：" + response.getString("order_id"));
                                ((TextView) findViewById(R.id.t6)).setText("创建时间：" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(response.getLong("create_time") * 1000))));
                                ((TextView) findViewById(R.id.t7)).setText("支付时间：" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(response.getLong("pay_time") * 1000))));
                            } else {
                                // Any result other than 1 closes the screen after the toast.
                                Toast.makeText(mContext, "查询错误", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            // A key missing from the response throws partway through, so the
                            // fields set before it stay filled and the rest keep their layout
                            // text.
                            e.printStackTrace();
                        }
                    }
                });


        apiQueue.add(request);
    }

    /**
     * Builds the complaint dialog with a hint and two buttons. Submit checks the text and Cancel
     * only dismisses the dialog.
     */
    public void onClick(View v) {
        final MyInfoDialog ad = new MyInfoDialog(this);
        ad.setTitle("申请维权");
        ad.setHint("填写原因");
        ad.setPositiveButton("提交", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a reason made only of spaces is rejected and the
                // dialog stays open.
                if (ad.getText().toString().trim().length() <= 0) {
                    Toast.makeText(mContext, "请填写维权原因", Toast.LENGTH_LONG).show();
                } else {
                    // The trimmed reason is sent, and then the dialog is dismissed.
                    postDefend(ad.getText().toString().trim());
                    ad.dismiss();
                }
            }
        });
        ad.setNegativeButton("取消", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Sends the complaint for the same uid and "acid" as the detail query, adding the reason.
     */
    private void postDefend(String reason) {
        ShowPayDetailRequest request = new ShowPayDetailRequest(UserManager.getInstance().getUserInfo().getUid() + "", getIntent().getStringExtra("acid"), reason,
                new Response.Listener<JSONObject>() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("", response.toString());
                        try {
                            // Only result 1 gives the user feedback. Any other result only reaches
                            // the log line above.
                            if (response.getInt("result") == 1) {
                                Toast.makeText(mContext, "已经提交", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        apiQueue.add(request);
    }
}
