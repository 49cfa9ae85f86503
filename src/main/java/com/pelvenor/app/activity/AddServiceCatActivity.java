/*
 * Lists the service categories passed in the "catList" extra, reusing the blank-list layout with
 * its order radio group hidden. A tap writes the chosen category's id and name into static fields
 * of AddServiceActivity and closes. The caller reads the choice from those fields, not from an
 * activity result. The inner adapter draws each row from catList.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ServiceCatEntity;

import java.util.ArrayList;

public class AddServiceCatActivity extends PPBaseActivity {

    ListView lv_blank_list;

    ArrayList<ServiceCatEntity> catList;

    TextView tv_header_title;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_blank_list);
        // The caller must put catList in the extras; both the adapter and the click handler read
        // it.
        catList = (ArrayList<ServiceCatEntity>)getIntent().getExtras().get("catList");
        tv_header_title = (TextView)findViewById(R.id.tv_header_title);
        tv_header_title.setText("选择分类");
        RadioGroup rdgroup_order = (RadioGroup)findViewById(R.id.rdgroup_order);
        rdgroup_order.setVisibility(View.GONE);

        lv_blank_list = (ListView)findViewById(R.id.lv_blank_list);
        lv_blank_list.setDividerHeight(1);

        cAdapter = new ServiceAdapter();
        lv_blank_list.setAdapter(cAdapter);

        lv_blank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is shifted down by one before indexing catList, so position
                // 1 selects catList.get(0).
                AddServiceActivity.serviceCategory = catList.get(position - 1).getCatid();
                AddServiceActivity.serviceCategoryStr = catList.get(position - 1).getCatname();
                AddServiceCatActivity.this.finish();
            }
        });
    }


    private ServiceAdapter cAdapter;

    class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return catList.size();
        }

        @Override
        public ServiceCatEntity getItem(int position) {
            return catList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder catHolder;
            // A fresh row inflates the item layout, and the ViewHolder constructor stores itself
            // as the view's tag; the next line then reads the holder back from the tag for both
            // fresh and recycled rows.
            if (null == convertView) {
                convertView = View.inflate(getApplicationContext(), R.layout.list_item_cat, null);
                catHolder = new ViewHolder(convertView);
            }

            catHolder = (ViewHolder)convertView.getTag();
            ServiceCatEntity catItem = getItem(position);
            // An empty description shows the name alone; otherwise the description follows in
            // full-width parentheses, as name（description）.
            if (catItem.getCatDescription().equals("")) {
                catHolder.cat_textview.setText(catItem.getCatname());
            } else {
                catHolder.cat_textview.setText(catItem.getCatname() + "（" + catItem.getCatDescription() + "）");
            }
            return convertView;
        }

        class ViewHolder {
            TextView cat_textview;

            public ViewHolder(View view) {
                cat_textview = (TextView)view.findViewById(R.id.cat_textview);
                view.setTag(this);
            }
        }
    }
}
