/*
 * Shows the user's withdrawable balance and leads to the withdrawal form. onResume fetches the sum
 * with GotMoneySumRequest for the current user's uid each time the screen comes to the front, so
 * returning from GotMoneyDetialActivity reloads it. onClick uses the last fetched value held in
 * money to decide whether to open the form.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GotMoneySumRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GotMoneyActivity extends PPBaseActivity {
    /**
     * Last balance from the server, read with getInt, so whole units only.
     */
    int money=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_got_money);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog();
        // The uid is turned into a String by concatenating it with an empty string.
        GotMoneySumRequest request=new GotMoneySumRequest(UserManager.getInstance().getUserInfo().getUid()+"",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dissmissProgressDialog();
                                try {
                                    // Any other result keeps the previous balance, which starts at
                                    // 0.
                                    if(response.getInt("result")==1){
                                        money=response.getInt("money");
                                        ((TextView)findViewById(R.id.money)).setText("￥"+money);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
        apiQueue.add(request);
    }

    public void onClick(View v){
        if(v.getId()==R.id.gotMoney){
            // Opens the form only when the last fetched balance is above 0; a balance of 0, or a
            // fetch that never returned result 1, shows a toast instead.
            if(money<=0)Toast.makeText(mContext,"最小提现金额为10元", Toast.LENGTH_LONG).show();
            else startActivity(new Intent(this,GotMoneyDetialActivity.class));
        }
    }
}
