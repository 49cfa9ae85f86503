/*
 * Lets a user prove ownership of a phone number by SMS code before moving on to reset the payment
 * password. Tapping getCode checks the number and asks the server to send a code; on success it
 * stores the returned identifier and starts a 60-second countdown that blocks further sends until
 * it ends. Tapping next sends the phone, identifier and typed code for validation, and on result 1
 * it opens ResetPayPwdActivity with the phone and code and finishes. The countdown state lives in
 * getCodeStatu, codeDelay, timer and task, shared by the click handler, the network listener and
 * the main-thread handler.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.network.api.SendPhoneCodeRequest;
import com.pelvenor.app.network.api.ValidateCodeRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPayPassWord extends PPBaseActivity {

    private EditText ephone, eCode;
    private TextView recieve_ceode;
    private GetCodeStatu getCodeStatu;

    /**
     * INIT and RESTART allow a new code request; LOADING means a countdown is running and further
     * requests are ignored.
     */
    enum GetCodeStatu {
        INIT,//获取验证码
        LOADING,//已经获取验证码了
        RESTART
    }

    /**
     * Stays -1 until a send succeeds, then becomes 0; next refuses to validate while it is -1.
     */
    private int getCodeOk = -1;
    /**
     * Server-issued identifier from the last successful send, passed back unchanged with the
     * validation request.
     */
    private String identifier = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_pass_word_layout);

        ephone = (EditText) findViewById(R.id.phoneCode);
        eCode = (EditText) findViewById(R.id.code);
        recieve_ceode = (TextView) findViewById(R.id.getCode);
        getCodeStatu = GetCodeStatu.INIT;

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("org.finish");

    }

    /**
     * Dispatches by view id between the next button (validate) and the getCode button (send).
     */
    public void onClick(View v) {
        if (v.getId() == R.id.next) {

            if (getCodeOk == -1 || eCode.getText().toString().trim().length() <= 0) {
                Toast.makeText(mContext, "请输入正确验证码", Toast.LENGTH_LONG).show();
                return;
            }

            ValidateCodeRequest req = new ValidateCodeRequest(ephone.getText().toString().trim(), identifier, eCode.getText().toString().trim(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jo) {

                    dissmissProgressDialog();
                    try {
                        if (jo.getInt("result") == 1) {
                            Intent intn = new Intent(mContext, ResetPayPwdActivity.class);
                            intn.putExtra("phone", ephone.getText().toString().trim());
                            intn.putExtra("code", eCode.getText().toString().trim());
                            startActivity(intn);
                            finish();
                        } else if (jo.getInt("result") == 0) {
                            Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
                        } else if (jo.getInt("result") == -1) {
                            Toast.makeText(mContext, "验证码过期", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Shown before queuing; the response listener dismisses it.
            showProgressDialog();
            apiQueue.add(req);
        } else if (v.getId() == R.id.getCode) {

            // Only a length of 11 characters and a leading "1" are checked here; the server can
            // still reject the format with result 101.
            if (ephone.getText().toString().trim().length() != 11 || (!ephone.getText().toString().trim().startsWith("1"))) {
                Toast.makeText(mContext, "请输入正确手机", Toast.LENGTH_LONG).show();
                return;
            }

            sendPhoneCode();
        }
    }

    Timer timer;
    TimerTask task;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // The post-decrement shows the value before it drops: ticks show 60, 59, ... 1,
                // and after the tick showing 1 codeDelay reaches 0, so the countdown takes 60
                // ticks.
                recieve_ceode.setText("大概需" + Integer.toString(codeDelay--) + "秒");
                if (codeDelay == 0) {
                    timer.cancel();
                    task.cancel();
                    // Switching to RESTART lets sendPhoneCode run again, and the label turns back
                    // to white as a resend prompt.
                    getCodeStatu = GetCodeStatu.RESTART;
                    recieve_ceode.setTextColor(getResources().getColor(R.color.white));
                    recieve_ceode.setText("重新发送");
                }
            }
            super.handleMessage(msg);
        }
    };

    private int codeDelay = 60;

    private void sendPhoneCode() {

        // While LOADING, taps on getCode do nothing, which keeps a second timer from starting over
        // a running one.
        if (getCodeStatu == GetCodeStatu.INIT || getCodeStatu == GetCodeStatu.RESTART) {
            showProgressDialog();
            SendPhoneCodeRequest request = new SendPhoneCodeRequest(ephone.getText().toString().trim(), "1", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jo) {

                    dissmissProgressDialog();
                    Log.e("phone code", jo.toString());

                    try {
                        if (jo.getInt("result") == 1) {
                            identifier = jo.getString("identifier");
                            Toast.makeText(mContext, "获取验证码成功请稍后", Toast.LENGTH_LONG).show();
                            getCodeOk = 0;
                            getCodeStatu = GetCodeStatu.LOADING;

                            // Reset to 60 so a resend after RESTART counts down from the start
                            // again.
                            codeDelay = 60;
                            timer = new Timer();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's own thread, so it only posts message 1
                                    // to the handler instead of updating views.
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            };
                            // The first tick fires immediately and then repeats every 1000 ms.
                            timer.schedule(task, 0, 1000);
                            recieve_ceode.setTextColor(getResources().getColor(R.color.lightgray));
                            recieve_ceode.setText("大概需要60秒");

                        } else if (jo.getInt("result") == 0) {
                            Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_LONG).show();
                        } else if (jo.getInt("result") == 101) {
                            Toast.makeText(mContext, "手机格式错误", Toast.LENGTH_LONG).show();
                        } else if (jo.getInt("result") == -1 && jo.getString("message").equals("userphone is error!")) {
                            Toast.makeText(mContext, "手机号未注册", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            apiQueue.add(request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer and task are assigned together, so checking timer covers both; cancelling stops
        // ticks from arriving after the activity is gone.
        if (timer != null) {
            timer.cancel();
            task.cancel();
        }
    }
}
