/*
 * Lets the user pick which of two devices to relate, then opens RelateSucessActivity with a code
 * of 5 for the first choice or 6 for the second, and closes itself.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrozo.lunar.R;

/**
 * 选择要关联的设备：Lunar（flags 5）或1kg（flags 6），交给RelateSucessActivity
 */
public class ChooseLunarActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lunar);
        ImageView iv_back_choose = findViewById(R.id.iv_back_choose);
        RelativeLayout rl_choose_lunar = findViewById(R.id.rl_choose_lunar);
        RelativeLayout rl_choose_1kg = findViewById(R.id.rl_choose_1kg);
        iv_back_choose.setOnClickListener(this);
        rl_choose_lunar.setOnClickListener(this);
        rl_choose_1kg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_choose:
                finish();
                break;
            case R.id.rl_choose_lunar:
                relate(5);
                break;
            case R.id.rl_choose_1kg:
                relate(6);
                break;
        }
    }

    private void relate(int flag) {
        Intent intent = new Intent(this, RelateSucessActivity.class);
        // setFlags replaces all of the intent's flags with the code, so the code is the only value
        // carried; no extra is added.
        intent.setFlags(flag);
        startActivity(intent);
        // Finishing here keeps this picker out of the back stack once a choice is made.
        finish();
    }
}
