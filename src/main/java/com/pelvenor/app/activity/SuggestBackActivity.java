/*
 * Sends a user's feedback text together with the logged-in uid and the app's version name. onClick
 * reacts only to the view whose id is send. send() rejects empty content with a toast, reads
 * versionName from PackageManager, shows a progress dialog and queues FeedBackRequest. Its
 * response dismisses the dialog, then closes the screen on result 1 or shows a failure toast.
 */
package com.pelvenor.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.FeedBackRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestBackActivity extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suggest_back_layout);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            send();
        }
    }

    private void send() {
        EditText ed_con = (EditText) findViewById(R.id.su_content);
        EditText ed_phone = (EditText) findViewById(R.id.su_phone);

        String con = ed_con.getText().toString().trim();
        ed_phone.getText().toString().trim();

        // Content is checked after trimming, so text made only of whitespace counts as empty and
        // nothing is sent.
        if (con.length() <= 0) {
            Toast.makeText(mContext, "反馈内容不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 are enough here, because only versionName is read from the result.
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        showProgressDialog();
        FeedBackRequest request = new FeedBackRequest(UserManager.getInstance().getUserInfo().getUid() + "", con, pi.versionName,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the dialog closes even when reading
                        // "result" throws.
                        dissmissProgressDialog();
                        Log.e("", response.toString());
                        try {
                            if (response.getInt("result") == 1) {
                                Toast.makeText(mContext, "反馈成功", Toast.LENGTH_LONG).show();
                                // The screen closes only on success, so after a failure the typed
                                // text stays for another try.
                                finish();
                            } else {
                                Toast.makeText(mContext, "反馈失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        apiQueue.add(request);
    }
}
