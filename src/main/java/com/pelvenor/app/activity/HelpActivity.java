/*
 * Shows a menu of three help entries (payment, level and play instructions), and each entry opens
 * InstructionWebActivity. onCreate finds the three views, then registers this activity as their
 * click listener. onResume and onPause mark the page for Umeng analytics.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends PPBaseActivity implements View.OnClickListener {
    //支付说明
    private View payInstr;

    //等级说明
    private View levelInstr;

    //玩法说明
    private View playInstr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        initView();

        // Must follow initView, since it uses the fields that initView fills.
        setView();

    }

    public void initView(){
        payInstr = findViewById(R.id.pay_instruction);
        levelInstr = findViewById(R.id.level_instruction);
        playInstr = findViewById(R.id.play_instruction);
    }

    public void setView(){
        payInstr.setOnClickListener(this);
        levelInstr.setOnClickListener(this);
        playInstr.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visit is recorded
        // from start to end.
        MobclickAgent.onPageStart("PinparActivityHelpFragment"); //统计页面
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("PinparActivityHelpFragment");
    }

    @Override
    public void onClick(View view){
        Intent intent = new Intent(getApplicationContext(),InstructionWebActivity.class);
        // The clicked view's resource id is the only data passed, so it alone tells
        // InstructionWebActivity which of the three entries was chosen.
        intent.putExtra("content",view.getId());
        startActivity(intent);
    }
}
