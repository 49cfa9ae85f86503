/*
 * Collects a new payment password and its confirmation on the shared change-password layout,
 * validates both locally and, for a logged-in user, sends the user id and the password through
 * SetPayPwdRequest on the activity's Volley queue. The old-password label, its icon and the reset
 * link are hidden first. A reply with result 1 shows a toast and finishes the activity, any other
 * result shows the server's message text, and a user who is not logged in is sent to the login
 * screen instead.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.SetPayPwdRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdActivity extends PPBaseActivity {

    EditText et_new;
    EditText et_resure;
    Button submit;
    TextView tv_reset_pay_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_pwd);

        ((TextView)findViewById(R.id.tv_header_title)).setText("设置支付密码");
        findViewById(R.id.tv_old).setVisibility(View.GONE);
        findViewById(R.id.iv_old).setVisibility(View.GONE);
        et_new = (EditText) findViewById(R.id.et_new);
        et_resure = (EditText) findViewById(R.id.et_resure);
        submit = (Button) findViewById(R.id.btn_submit);
        tv_reset_pay_pwd = (TextView) findViewById(R.id.tv_reset_pay_pwd);
        tv_reset_pay_pwd.setVisibility(View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check stops the chain at its first failure, in this order: empty, fewer
                // than six characters after trimming, empty confirmation, the two trimmed values
                // differ, not logged in. For example "abc" has length 3 and fails the second
                // check, and focus moves to the new-password field.
                if (et_new.getText().toString().trim().equals("")) {
                    et_new.requestFocus();
                    Toast.makeText(mContext, "支付密码为空", Toast.LENGTH_LONG).show();
                } else if (et_new.getText().toString().trim().length() < 6) {
                    et_new.requestFocus();
                    Toast.makeText(mContext, "密码不得少于六位", Toast.LENGTH_LONG).show();
                } else if (et_resure.getText().toString().trim().equals("")) {
                    et_resure.requestFocus();
                    Toast.makeText(mContext, "确认密码为空", Toast.LENGTH_LONG).show();
                } else if (!et_new.getText().toString().trim().equals(et_resure.getText().toString().trim())) {
                    Toast.makeText(mContext, "确认密码与支付密码不一致", Toast.LENGTH_LONG).show();
                } else if (UserManager.getInstance().isLogin()) {
                    try {
                        // The uid becomes a string by appending "", and the password is sent as
                        // typed rather than trimmed. If the request constructor throws
                        // UnsupportedEncodingException, the error is printed and no request is
                        // queued.
                        SetPayPwdRequest cRequest = new SetPayPwdRequest(UserManager.getInstance().getUserInfo().getUid() + "",
                                et_new.getText().toString(),
                                new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jo) {
                                try {
                                    // A reply missing the result or message field reaches the
                                    // catch below, which only prints the stack trace and keeps the
                                    // activity open.
                                    if (jo.getInt("result") == 1) {
                                        Toast.makeText(mContext, "设置成功",
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        Toast.makeText(mContext,
                                                jo.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        apiQueue.add(cRequest);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    startActivity(new Intent(mContext, LoginActivitySimple.class));
                }
            }
        });
    }
}
