/*
 * Shows the logged-in user's current balance and a list of money movements on a shared charge
 * layout, with the charge button hidden and the heading relabelled. Each refresh sends two
 * independent requests through apiQueue: one fills the balance text, the other parses the details
 * array and rebuilds the list rows. Their responses may arrive in either order because each
 * touches a separate view. A refresh runs once when the views are bound and again on each local
 * "pp.charge.success" broadcast, and the receiver registered for that is released in onDestroy.
 */
package com.pelvenor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ChargeDetialEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.FinanceDetailRequest;
import com.pelvenor.app.network.api.GotMoneySumRequest;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDetailActivity extends PPBaseActivity {

    LinearLayout charge_detail_content;
    private TextView pabi_value;
    /**
     * Always two decimals with at least one integer digit, so 12.5 becomes "12.50" and 0 becomes
     * "0.00".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    // 充值成功时刷新，页面销毁时注销
    private BroadcastReceiver chargeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_layout);
        findViewById(R.id.chargeMoney).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_str)).setText("当前金额");

        initView();
    }

    private void initView() {
        pabi_value = (TextView) findViewById(R.id.pabi_value);

        charge_detail_content = (LinearLayout) findViewById(R.id.charge_detail_content);

        // Views must be bound before this call, because the response listeners write into
        // pabi_value and charge_detail_content.
        refreshData();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is kept in the field so onDestroy can unregister the same instance; it only
        // calls refreshData again, which re-checks login before sending anything.
        localBroadcastManager.registerReceiver(chargeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshData();
            }
        }, new IntentFilter("pp.charge.success"));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chargeReceiver);
        super.onDestroy();
    }

    private void setUpViews(List<ChargeDetialEntity> beans) {
        // Clearing first makes each refresh replace the rows instead of appending a second copy;
        // an empty list leaves the area empty.
        charge_detail_content.removeAllViews();
        for (int i = 0; i < beans.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.charge_detail_item, null, false);

            TextView time = (TextView) view.findViewById(R.id.time);
            TextView detail = (TextView) view.findViewById(R.id.detail);
            // createtime is treated as seconds and scaled to milliseconds for Date, and the L
            // suffix makes the multiplication long arithmetic; for example, 90 becomes 90000 ms.
            time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(beans.get(i).getCreatetime() * 1000L)));
            // The remark is parsed as HTML, so markup in it renders; type 1 gets "+" and every
            // other type gets "-", followed by the currency string and the raw money value.
            detail.setText(Html.fromHtml(beans.get(i).getRemark() + "&nbsp&nbsp"  + (beans.get(i).getType() == 1 ? "+" : "-") + getResources().getString(R.string.rmb) + beans.get(i).getMoney()));

            charge_detail_content.addView(view);
        }
    }

    private void refreshData() {

        // A logged-out user is sent to the login screen and this activity finishes; returning here
        // keeps getUid from being read for either request.
        if (!UserManager.getInstance().isLogin()) {
            Toast.makeText(mContext, "未登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(mContext, LoginActivitySimple.class));
            finish();
            return;
        }
        GotMoneySumRequest request = new GotMoneySumRequest(UserManager.getInstance().getUserInfo().getUid() + "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dissmissProgressDialog();
                try {
                    // Only result 1 updates the balance; any other result is shown to the user as
                    // its raw text.
                    if (response.getInt("result") == 1) {
                        double money = response.getDouble("money");
                        pabi_value.setText(getResources().getString(R.string.rmb) + df.format(money));
                    } else {
                        Toast.makeText(mContext, response.getString("result"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        apiQueue.add(request);
        FinanceDetailRequest req = new FinanceDetailRequest(UserManager.getInstance().getUserInfo().getUid() + "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {

                Log.e("finance detail", jo.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<List<ChargeDetialEntity>>() {
                }.getType();

                try {
                    // A missing details key throws JSONException and malformed content throws
                    // JsonSyntaxException; both are only logged, so the list keeps its previous
                    // rows.
                    List<ChargeDetialEntity> beans = gson.fromJson(jo.get("details").toString(), type);
                    System.out.println(beans.toString());
                    setUpViews(beans);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        apiQueue.add(req);
    }
}
