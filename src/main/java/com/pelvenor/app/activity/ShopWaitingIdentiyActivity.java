/*
 * Screen that only shows the shop_identifying_layout view, with no data loading and no input
 * handling.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

public class ShopWaitingIdentiyActivity extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_identifying_layout);
    }
}
