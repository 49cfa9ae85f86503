/*
 * Collects a withdrawal amount, an Alipay account and a name, and submits them with the four-field
 * GotMoneySumRequest constructor for the current user. onClick checks the three fields, shows
 * progress and queues the request. On result 1 it finishes, returning to GotMoneyActivity, which
 * fetches the balance again in its onResume.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GotMoneySumRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GotMoneyDetialActivity extends PPBaseActivity {
    EditText et_amount,et_alipay,et_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_got_money_detail);
        et_amount=(EditText)findViewById(R.id.e1);
        et_alipay=(EditText)findViewById(R.id.e2);
        et_name=(EditText)findViewById(R.id.e3);
    }

    public void onClick(View v){
        // Each field must be non-empty after trimming; the amount is not checked as a number here,
        // so whatever is typed is sent as text.
        if(et_amount.getText().toString().trim().length()>0 && et_alipay.getText().toString().trim().length()>0 && et_name.getText().toString().trim().length()>0) {
            showProgressDialog();
            // Amount, Alipay account and real name go to the server, which takes the money off the balance.
            apiQueue.add(new GotMoneySumRequest(UserManager.getInstance().getUserInfo().getUid()+"",et_amount.getText().toString().trim(),et_alipay.getText().toString().trim(),et_name.getText().toString().trim(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dissmissProgressDialog();
                    try {
                        // Any result other than 1 shows a failure toast and keeps the form open,
                        // so the user can edit the fields and submit again.
                        if(response.getInt("result")==1){
                            Toast.makeText(mContext,"提现成功", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else Toast.makeText(mContext,"提现失败", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));
        }
        else Toast.makeText(mContext,"请填写完整信息", Toast.LENGTH_LONG).show();
    }

}
