/*
 * Lists the staff of one store in a swipe list, lets the user change a member's job or remove
 * them, and opens a contacts screen to invite more. The store uid comes from the intent extra that
 * getIntent2Me sets. onCreate wires the adapter to workerList and then posts to workerHandler,
 * which fetches the staff and refills that same list. Swiping a row shows two items: index 0 leads
 * through a dialog to workerEditRequest and index 1 to workerDeleteRequest. A successful edit
 * re-fetches the whole list through workerHandler, while a successful delete only drops the row
 * locally.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.WorkerManageAdapter;
import com.pelvenor.app.entity.WorkerEntity;
import com.pelvenor.app.entity.WorkerListEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.StoreWorkerInfoRequest;
import com.pelvenor.app.network.api.WorkerDeleteRequest;
import com.pelvenor.app.network.api.WorkerEditRequest;
import com.pelvenor.app.widget.MyInfoDialog;
import com.pelvenor.app.widget.swipemenulistview.SwipeMenu;
import com.pelvenor.app.widget.swipemenulistview.SwipeMenuCreator;
import com.pelvenor.app.widget.swipemenulistview.SwipeMenuItem;
import com.pelvenor.app.widget.swipemenulistview.SwipeMenuListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopManageActivity extends PPBaseActivity {

    private LinearLayout ll_invite;
    private WorkerManageAdapter wAdapter;
    /**
     * One list shared by the adapter, the fetch callback and the delete callback, so every change
     * to it must be made in place and followed by notifyDataSetChanged.
     */
    private ArrayList<WorkerEntity> workerList = new ArrayList<WorkerEntity>();
    private SwipeMenuListView listView;
    /**
     * Holds the latest staff fetch, and each handled message replaces it.
     */
    private StoreWorkerInfoRequest wRequest;

    /**
     * The message's what value and contents are ignored, so any message starts one fetch.
     * sendEmptyMessage(0) is used both at startup and after a successful edit.
     */
    public Handler workerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shown before the request is queued and dismissed as the first step of onResponse,
            // whatever the result code.
            showProgressDialog();
            // The int uid from the intent is sent as a string by concatenating it with an empty
            // string.
            wRequest = new StoreWorkerInfoRequest(uid + "",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jo) {
                            try {
                                dissmissProgressDialog();
                                // Result 1 means success. Any other value shows the server's
                                // "message" text and leaves the current list as it is.
                                if (jo.getInt("result") == 1) {
                                    Log.e("worker", jo.toString());
                                    Gson gson = new Gson();
                                    // The whole response is parsed into WorkerListEntity by Gson,
                                    // and only its staffs list is kept.
                                    ArrayList<WorkerEntity> wList = gson.fromJson(jo.toString(), WorkerListEntity.class)
                                            .getStaffs();
                                    // Cleared and refilled in place rather than replaced, so this
                                    // stays the same list object that was passed to
                                    // WorkerManageAdapter.
                                    workerList.clear();
                                    workerList.addAll(wList);
                                    wAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(mContext,
                                            jo.getString("message"),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // Tagged with the activity's TAG before it is queued.
            wRequest.setTag(TAG);
            apiQueue.add(wRequest);
        }

        ;
    };
    /**
     * Store uid read from the launching intent, used by the fetch and by deletes.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_workers);

        // Falls back to 0 when the extra is absent, and 0 is then sent as the uid.
        uid = getIntent().getIntExtra("uid", 0);

        // The adapter is built with workerList itself and with apiQueue.
        wAdapter = new WorkerManageAdapter(mContext, workerList, apiQueue);
        listView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        listView.setAdapter(wAdapter);
        ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
        // Posted after the adapter is attached, so the first notifyDataSetChanged from the fetch
        // reaches a list view that already has its adapter.
        workerHandler.sendEmptyMessage(0);

        ll_invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is shown just before the contacts screen is started.
                showProgressDialog();
                startActivity(new Intent(mContext, ContactsWorkerActivity.class));
            }
        });

        // The order of addMenuItem calls sets the index that onMenuItemClick receives: the grey
        // edit item is 0 and the red delete item is 1.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                createMenu(menu);
            }

            private void createMenu(SwipeMenu menu) {
                SwipeMenuItem item;

                item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(0x8C, 0x8C, 0x8C)));
                // 90dp is converted to pixels so both items keep the same physical width on any
                // screen density.
                item.setWidth(dp2px(90));
                item.setTitle("编辑");
                item.setTitleSize(18);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);

                item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(0xE6, 0x77, 0x72)));
                item.setWidth(dp2px(90));
                item.setTitle("删除");
                item.setTitleSize(18);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // 打开对话框时记下该行员工，对话框开着时列表可能已变
                final WorkerEntity worker = workerList.get(position);
                // The index is the position of the tapped item within the row's menu, following
                // the order in createMenu.
                switch (index) {
                    case 0:
                        final MyInfoDialog editDialog = new MyInfoDialog(ShopManageActivity.this);
                        editDialog.setTitle("修改职位");
                        // Puts the row's current job into the dialog as its starting text.
                        editDialog.setMessage(workerList.get(position).getJob());
                        editDialog.setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The staff id is the row's when the dialog opened, and the new job
                                // is taken as the dialog holds it when the button is pressed.
                                workerEditRequest(worker.getStaffId(), editDialog.getText());
                                editDialog.dismiss();
                            }
                        });
                        editDialog.setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                editDialog.dismiss();
                            }
                        });
                        break;
                    case 1:
                        final MyInfoDialog deleteDialog = new MyInfoDialog(ShopManageActivity.this);
                        deleteDialog.setTitle("确认移除员工？");
                        deleteDialog.setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                                // The staff id travels with the request so the same member can be
                                // removed locally once the server confirms, wherever the row is by then.
                                workerDeleteRequest(position, worker.getStaffId());
                            }
                        });
                        deleteDialog.setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Removes one staff member on the server, sending the uid from the launching intent. On result
     * 1 the row with that staff id is dropped from workerList locally, without a re-fetch.
     */
    public void workerDeleteRequest(final int position, int sid) {
        // Sends the store uid from the intent. workerEditRequest sends the logged-in user's uid
        // instead.
        WorkerDeleteRequest wRequest = new WorkerDeleteRequest(uid, sid, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jo) {
                try {
                    if (jo.getInt("result") == 1) {

                        // Linear search by staff id that removes only the first match. When no row
                        // matches, the list is unchanged, but the adapter is still notified and
                        // the success toast still shows.
                        for (int i = 0; i < workerList.size(); i++) {
                            if (workerList.get(i).getStaffId() == sid) {
                                workerList.remove(i);
                                break;
                            }
                        }
                        wAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        apiQueue.add(wRequest);
    }

    /**
     * Asks the server to change the job of staff member sid, sending the uid of the logged-in user
     * from UserManager. If the request constructor throws UnsupportedEncodingException, the trace
     * is printed and nothing is queued.
     */
    public void workerEditRequest(int sid, String job) {
        try {
            WorkerEditRequest eRequest = new WorkerEditRequest(
                    UserManager.getInstance().getUserInfo().getUid(),
                    sid, job,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jo) {
                            try {
                                if (jo.getInt("result") == 1) {
                                    Toast.makeText(mContext, "编辑成功", Toast.LENGTH_LONG).show();
                                    // On success the full list is fetched again, so the new job
                                    // shows as the server now holds it.
                                    workerHandler.sendEmptyMessage(0);
                                } else {
                                    Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            apiQueue.add(eRequest);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels with the display density, and the cast drops any fraction. For
     * example, 90dp at density 2.0 gives 180px, and at 1.5 it gives 135px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds the launch intent carrying the "uid" extra that onCreate reads back.
     */
    public static Intent getIntent2Me(Context mContext, int uid) {
        Intent intent = new Intent(mContext, ShopManageActivity.class);

        intent.putExtra("uid", uid);

        return intent;
    }

}
