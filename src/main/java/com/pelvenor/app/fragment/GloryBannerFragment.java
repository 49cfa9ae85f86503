/*
 * Shows the signed-in user's glory scores: total score and rank, five category ranks with progress
 * bars, a five-slice pie chart of category weights, and a ranked list of users. The view is
 * inflated once in onCreate, and onCreateView returns that same view each time. Six tabs tagged
 * "0" to "5" choose the index: onCreate loads index 0 and a tab click reloads with its tag.
 * loadData sends a PersonGloryRequst on apiQueue. Only a response whose result is 1 is parsed with
 * Gson and passed to setUpView, which fills every widget. The slice fields carry chart values from
 * one load to the next.
 */
package com.pelvenor.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPBaseFragment;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.PersonGlorySortEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.PersonGloryRequst;
import com.pelvenor.app.widget.charting.charts.PieChart;
import com.pelvenor.app.widget.charting.components.Legend;
import com.pelvenor.app.widget.charting.data.Entry;
import com.pelvenor.app.widget.charting.data.PieData;
import com.pelvenor.app.widget.charting.data.PieDataSet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GloryBannerFragment extends PPBaseFragment implements View.OnClickListener {
    private PieChart mChart;

    /**
     * Kept from the activity so setUpView can inflate ranking rows without the onCreateView
     * argument.
     */
    private LayoutInflater inflater;
    /**
     * Built once in onCreate and kept for the fragment's lifetime, so the widgets found in
     * initView stay valid across view recreation.
     */
    private View mainView;

    private TextView totalScoreTv;
    private TextView userTotalSortTv;

    private TextView user1Sort;
    private TextView user2Sort;
    private TextView user3Sort;
    private TextView user4Sort;
    private TextView user5Sort;

    private ProgressBar probar1;
    private ProgressBar probar2;
    private ProgressBar probar3;
    private ProgressBar probar4;
    private ProgressBar probar5;

    /**
     * Looked up again in setUpView on each load.
     */
    private LinearLayout item_layout;


    /**
     * Start at 1 and change only in setUpView. A response whose five weights are all zero keeps
     * whatever values the previous load left.
     */
    float slice1 = 1;
    float slice2 = 1;
    float slice3 = 1;
    float slice4 = 1;
    float slice5 = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, so the view can be added to whatever container onCreateView
        // gets.
        mainView = getActivity().getLayoutInflater().inflate(R.layout.fragment_glory_banner, null);
        // initView must run before loadData, since setUpView writes to the fields initView looks
        // up.
        initView();
        loadData(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so it is detached from the old container before being
        // returned again; otherwise adding it would throw IllegalStateException.
        if (mainView.getParent() != null) {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }
        return mainView;
    }

    private void initView() {
        // Tags are the strings "0" to "5". Each must exist and be a RelativeLayout with a TextView
        // at child 0 and an indicator view at child 1, as onClick casts them that way.
        for (int i = 0; i < 6; i++) {
            mainView.findViewWithTag(i + "").setOnClickListener(this);
        }
        mChart = (PieChart) mainView.findViewById(R.id.spread_pie_chart);
        // At this point all five slice values are 1. With percent values on, the first chart
        // draws five equal 20% slices.
        PieData mPieData = getPieData(5, 100);
        showChart(mChart, mPieData);
        totalScoreTv = (TextView) mainView.findViewById(R.id.totalScore);
        userTotalSortTv = (TextView) mainView.findViewById(R.id.totalSort);
        user1Sort = (TextView) mainView.findViewById(R.id.s1);
        user2Sort = (TextView) mainView.findViewById(R.id.s2);
        user3Sort = (TextView) mainView.findViewById(R.id.s3);
        user4Sort = (TextView) mainView.findViewById(R.id.s4);
        user5Sort = (TextView) mainView.findViewById(R.id.s5);

        probar1 = (ProgressBar) mainView.findViewById(R.id.b1);
        probar2 = (ProgressBar) mainView.findViewById(R.id.b2);
        probar3 = (ProgressBar) mainView.findViewById(R.id.b3);
        probar4 = (ProgressBar) mainView.findViewById(R.id.b4);
        probar5 = (ProgressBar) mainView.findViewById(R.id.b5);

    }

    /**
     * 设置饼图的样式等
     *
     * @param pieChart
     * @param pieData
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        // Called again on every load with fresh data, so these settings are reapplied each time.
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(87);  //半径
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        // Slices show their share of the total instead of raw weights.
        pieChart.setUsePercentValues(true);
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();  //获取图例
        mLegend.setPosition(Legend.LegendPosition.PIECHART_CENTER);  //图例显示位置

    }

    @Override
    public void onClick(View view) {
        // Resets all six tabs to the normal color with the indicator hidden, then highlights only
        // the clicked one.
        for (int i = 0; i < 6; i++) {
            RelativeLayout selectV = (RelativeLayout) mainView.findViewWithTag(i + "");
            TextView tv = (TextView) selectV.getChildAt(0);
            View v = selectV.getChildAt(1);
            v.setVisibility(View.GONE);
            v.setBackgroundColor(getResources().getColor(R.color.select_glory_nomal));
            tv.setTextColor(getResources().getColor(R.color.select_glory_nomal));
        }
        RelativeLayout r = (RelativeLayout) view;
        TextView tv = (TextView) r.getChildAt(0);
        View v = r.getChildAt(1);
        v.setVisibility(View.VISIBLE);
        v.setBackgroundColor(getResources().getColor(R.color.select_glory));
        tv.setTextColor(getResources().getColor(R.color.select_glory));
        // The tag string becomes the index sent to the server; tapping the tab tagged "3" calls
        // loadData(3).
        loadData(Integer.parseInt((String) view.getTag()));
    }

    /**
     * count only sizes the empty label list; five entries are always added, one per slice field.
     */
    private PieData getPieData(int count, float range) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            //饼图周围显示的文字，全部为空所以不显示
            xValues.add("");
        }

        ArrayList<Entry> yValues = new ArrayList<Entry>();
        // x indexes 0 to 4 pair each slice with the color at the same position below.
        yValues.add(new Entry(slice1, 0));
        yValues.add(new Entry(slice2, 1));
        yValues.add(new Entry(slice3, 2));
        yValues.add(new Entry(slice4, 3));
        yValues.add(new Entry(slice5, 4));
        //y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f); //设置个饼状图之间的距离
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // 饼图颜色
        colors.add(Color.rgb(139, 235, 116));
        colors.add(Color.rgb(97, 234, 246));
        colors.add(Color.rgb(254, 118, 91));
        colors.add(Color.rgb(253, 114, 255));
        colors.add(Color.rgb(255, 224, 118));
        pieDataSet.setColors(colors);
        // Converts 5 dp to pixels: at 480 dpi, 480 / 160 = 3, giving 15 px.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px); // 选中态多出的长度
        PieData pieData = new PieData(xValues, pieDataSet);

        return pieData;
    }

    private void loadData(int index) {
        // With no signed-in user no request is sent, and the chart keeps its initial equal slices.
        if (UserManager.getInstance().getUserInfo() != null) {
            // Dismissed in onResponse.
            showProgressDialog();
            int uid = UserManager.getInstance().getUserInfo().getUid();
            PersonGloryRequst request = new PersonGloryRequst(uid, index, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dissmissProgressDialog();
                    if (response != null) {
                        try {
                            // A missing or non-integer result throws JSONException, which the
                            // catch below swallows, leaving the view as it was.
                            int state = response.getInt("result");
                            if (state == 1) {
                                Gson gson = new Gson();
                                // The type token resolves to PersonGlorySortEntity itself.
                                Type type = new TypeToken<PersonGlorySortEntity>() {
                                }.getType();
                                PersonGlorySortEntity bean = gson.fromJson(response.toString(), type);
                                setUpView(bean);
                            }
                        } catch (JSONException e) {

                        }
                        // Logs the body whatever the result value was.
                        Log.e("dream list json", response.toString());
                    }
                }
            });
            apiQueue.add(request);
        }
    }

    private void setUpView(PersonGlorySortEntity bean) {
        // Reads only the first personInfo entry; its weight is the total score.
        totalScoreTv.setText(bean.getPersonInfo().get(0).getWeight() + "");
        // Ranks display as "第N位", e.g. rank 12 shows 第12位.
        userTotalSortTv.setText("第" + bean.getWeightSort() + "位");
        user1Sort.setText("第" + bean.getWeight1Sort() + "位");
        user2Sort.setText("第" + bean.getWeight2Sort() + "位");
        user3Sort.setText("第" + bean.getWeight3Sort() + "位");
        user4Sort.setText("第" + bean.getWeight4Sort() + "位");
        user5Sort.setText("第" + bean.getWeight5Sort() + "位");
        // Progress is userCount minus rank, so a better rank fills more: of 200 users, rank 1
        // gives 199/200 and rank 200 gives 0.
        probar1.setMax(bean.getUserCount());
        probar1.setProgress(bean.getUserCount() - bean.getWeight1Sort());
        probar2.setMax(bean.getUserCount());
        probar2.setProgress(bean.getUserCount() - bean.getWeight2Sort());
        probar3.setMax(bean.getUserCount());
        probar3.setProgress(bean.getUserCount() - bean.getWeight3Sort());
        probar4.setMax(bean.getUserCount());
        probar4.setProgress(bean.getUserCount() - bean.getWeight4Sort());
        probar5.setMax(bean.getUserCount());
        probar5.setProgress(bean.getUserCount() - bean.getWeight5Sort());

        // When all five weights are zero the slices are left unchanged, so the chart still has
        // nonzero values to draw.
        if (bean.getPersonInfo().get(0).getWeight1() == 0 && bean.getPersonInfo().get(0).getWeight2() == 0 && bean.getPersonInfo().get(0).getWeight3() == 0 && bean.getPersonInfo().get(0).getWeight4() == 0 && bean.getPersonInfo().get(0).getWeight5() == 0) {

        } else {
            // The mapping is rotated: weight1 goes to slice5 and weight2 to weight5 go to slice1
            // to slice4, so weight1 takes the fifth color.
            slice5 = bean.getPersonInfo().get(0).getWeight1();
            slice1 = bean.getPersonInfo().get(0).getWeight2();
            slice2 = bean.getPersonInfo().get(0).getWeight3();
            slice3 = bean.getPersonInfo().get(0).getWeight4();
            slice4 = bean.getPersonInfo().get(0).getWeight5();
        }

        PieData mPieData = getPieData(5, 100);
        showChart(mChart, mPieData);
        // Stops any running animation before starting a new 1000 ms animation on both axes.
        mChart.clearAnimation();
        mChart.animateXY(1000, 1000);

        item_layout = (LinearLayout) mainView.findViewById(R.id.item_layout);
        // Clears the previous load's rows so the ranking is rebuilt from scratch.
        item_layout.removeAllViews();
        // One row per personSort entry, in the order the server returned them; the shown rank is i
        // + 1.
        for (int i = 0; i < bean.getPersonSort().size(); i++) {

            // Inflated with no root and attachToRoot false; addView at the end of the loop
            // attaches it.
            View itemView = inflater.inflate(R.layout.item_glory_layout, null, false);
            View layoutV = itemView.findViewById(R.id.item_layout);
            TextView indexTv = (TextView) itemView.findViewById(R.id.indexTv);
            ImageView avatarIv = (ImageView) itemView.findViewById(R.id.iv_icon);
            TextView nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            TextView flag = (TextView) itemView.findViewById(R.id.flag);
            TextView scoreTv = (TextView) itemView.findViewById(R.id.scoreTv);
            // Clears any drawable from the layout before the loader fills the avatar.
            avatarIv.setImageDrawable(null);
            // The signed-in user's row uses their own image path when it is non-empty. Every other
            // row, and an empty path, uses an address built from the uid.
            if (bean.getPersonSort().get(i).getUid() == UserManager.getInstance().getUserInfo().getUid()) {
                if ("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
                    ImageLoader.getInstance().displayImage("http://api.demo.example/v3/api?protocol=10008&a=" + UserManager.getInstance().getUserInfo().getUid(), avatarIv);
                } else {
                    ImageLoader.getInstance().displayImage(UserManager.getInstance().getUserInfo().getImgsrc(), avatarIv);
                }
            } else {
                ImageLoader.getInstance().displayImage("http://api.demo.example/v3/api?protocol=10008&a=" + bean.getPersonSort().get(i).getUid(), avatarIv);
            }
            // Rows 0, 1 and 2 get the gold, silver and bronze backgrounds with white text; later
            // rows keep the layout's defaults.
            if (i < 3) {
                if (i == 0) {
                    layoutV.setBackgroundResource(R.drawable.rank_one);
                } else if (i == 1) {
                    layoutV.setBackgroundResource(R.drawable.rank_two);
                } else if (i == 2) {
                    layoutV.setBackgroundResource(R.drawable.rank_three);
                }
                indexTv.setTextColor(getResources().getColor(R.color.white));
                nameTv.setTextColor(getResources().getColor(R.color.white));
                flag.setTextColor(getResources().getColor(R.color.white));
                scoreTv.setTextColor(getResources().getColor(R.color.white));
            }

            indexTv.setText((i + 1) + "");
            nameTv.setText(bean.getPersonSort().get(i).getUsername());
            scoreTv.setText(bean.getPersonSort().get(i).getWeight() + "");
            item_layout.addView(itemView);
        }
    }
}
