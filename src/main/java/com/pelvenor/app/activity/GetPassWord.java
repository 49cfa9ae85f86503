/*
 * Lets a user who forgot their password prove they own a phone number, then go on to SetPassWord.
 * Tapping the code button checks the number's shape and calls sendPhoneCode. That method sends
 * SendPhoneCodeRequest; on success it keeps the returned identifier, sets getCodeOk and starts a
 * one-second Timer whose ticks reach the main thread through handler to count down the resend
 * label. Tapping next sends the phone, identifier and typed code in a ValidateCodeRequest, and on
 * result 1 opens SetPassWord with phone and code as extras. A local "org.finish" broadcast closes
 * the screen.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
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

public class GetPassWord extends PPBaseActivity {
    private EditText ephone, eCode;
    private TextView recieve_ceode;
    /**
     * Stays -1 until a code request succeeds; sendPhoneCode then sets it to 0 and nothing sets it
     * back, so after that only the code field gates the next button.
     */
    private int getCodeOk = -1;
    /**
     * Token returned with a sent code; it must travel with the typed code in ValidateCodeRequest.
     */
    private String identifier = "";
    /**
     * INIT and RESTART let sendPhoneCode send a request; LOADING, held during the countdown, makes
     * it do nothing.
     */
    private GetCodeStatu getCodeStatu;
    Timer timer;
    TimerTask task;
    /**
     * Seconds left on the countdown, reset to 60 each time a code is sent successfully.
     */
    private int codeDelay = 60;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Shows the value, then decrements it: the first tick shows 60 and leaves 59, and
                // the tick that shows 1 leaves 0 and ends the countdown, so there are 60 ticks,
                // one per second.
                recieve_ceode.setText("大概需要" + Integer.toString(codeDelay--) + "秒");
                if (codeDelay == 0) {
                    // Both timer and task are cancelled and the state moves to RESTART, so the
                    // next tap on the code button sends a new request.
                    timer.cancel();
                    task.cancel();
                    getCodeStatu = GetCodeStatu.RESTART;
                    recieve_ceode.setTextColor(getResources().getColor(R.color.white));
                    recieve_ceode.setText("重新发送");
                }
            }
            super.handleMessage(msg);
        }
    };

    enum GetCodeStatu {
        INIT, LOADING, RESTART
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_pass_word_layout);
        ephone = (EditText) findViewById(R.id.phoneCode);
        eCode = (EditText) findViewById(R.id.code);
        recieve_ceode = (TextView) findViewById(R.id.getCode);
        getCodeStatu = GetCodeStatu.INIT;

        LocalBroadcastManager localBroadcastManager =
                        LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.finish");

        BroadcastReceiver finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        localBroadcastManager.registerReceiver(finishReceiver, filter);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            // Rejects next until a code has been sent successfully and the code field is non-blank
            // after trimming.
            if (getCodeOk == -1
                            || eCode.getText().toString().trim().length() <= 0) {
                Toast.makeText(mContext, "请输入正确验证码", Toast.LENGTH_LONG).show();
                return;
            }
            ValidateCodeRequest req = new ValidateCodeRequest(ephone.getText().toString().trim(), identifier, eCode.getText()
                            .toString().trim(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dissmissProgressDialog();
                    try {
                        // Result 1 opens SetPassWord, 0 and -1 show a toast, and any other value
                        // only closes the progress dialog.
                        if (response.getInt("result") == 1) {
                            Intent intn = new Intent(mContext, SetPassWord.class);
                            intn.putExtra("phone", ephone.getText().toString().trim());
                            intn.putExtra("code", eCode.getText().toString().trim());
                            startActivity(intn);
                        } else if (response.getInt("result") == 0) {
                            Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
                        }
                        else if(response.getInt("result") == -1){
                            Toast.makeText(mContext, "验证码过期", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            showProgressDialog();
            apiQueue.add(req);
        }
        else if (v.getId() == R.id.getCode) {
            // Accepts exactly 11 characters starting with "1": "13800000000" passes, while a
            // 10-character number or one starting with "0" gets a toast.
            if (ephone.getText().toString().trim().length() == 11 && ephone.getText().toString().trim().startsWith("1"))
                sendPhoneCode();
            else Toast.makeText(mContext, "请输入正确手机", Toast.LENGTH_LONG).show();
        }
    }

    private void sendPhoneCode() {
        // Taps during the countdown (LOADING) are ignored, so only one countdown timer is started
        // at a time.
        if (getCodeStatu == GetCodeStatu.INIT || getCodeStatu == GetCodeStatu.RESTART) {
            showProgressDialog();
            SendPhoneCodeRequest request = new SendPhoneCodeRequest(ephone.getText().toString().trim(), "1", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dissmissProgressDialog();
                    Log.e("phone code", response.toString());
                    try {
                        if (response.getInt("result") == 1) {
                            // Kept before any validation, since the next button sends it back with
                            // the typed code.
                            identifier = response.getString("identifier");
                            Toast.makeText(mContext, "获取验证码成功请稍后", Toast.LENGTH_LONG).show();
                            getCodeOk = 0;
                            getCodeStatu = GetCodeStatu.LOADING;
                            codeDelay=60;
                            timer = new Timer();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            };
                            // Delay 0 and period 1000 ms, so the first tick runs at once and shows
                            // 60.
                            timer.schedule(task, 0, 1000);
                            // Grey while counting down; handler sets it back to white when the
                            // count reaches 0.
                            recieve_ceode.setTextColor(getResources().getColor(R.color.lightgray));
                            recieve_ceode.setText("大概需要60秒");
                        } else if (response.getInt("result") == 0) {
                            Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_LONG).show();
                        } else if (response.getInt("result") == 101) {
                            Toast.makeText(mContext, "手机格式错误", Toast.LENGTH_LONG).show();
                        }
                        else if(response.getInt("result")==-1
                        && response.getString("message").equals("userphone is error!")){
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
        // timer is null if no code was ever sent; task is assigned together with timer. Cancelling
        // stops ticks from reaching handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
            task.cancel();
        }
    }
}
