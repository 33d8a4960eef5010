/*
 * Shows a static help layout for when the device does not flash, with a back button that finishes
 * the page.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrozo.lunar.R;

/**
 * Solar不闪烁时的帮助说明
 */
public class SolarNotLightActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solar_not_light);
        ImageView iv_back_not_light = findViewById(R.id.iv_back_not_light);
        iv_back_not_light.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_not_light:
                finish();
                break;
        }
    }
}
