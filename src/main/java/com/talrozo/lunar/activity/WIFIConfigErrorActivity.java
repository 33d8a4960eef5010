/*
 * Screen shown after network setup or binding has failed. The back icon just closes it. The retry
 * button opens WIFIConfigActivity again and then closes this screen, so the two screens are never
 * left stacked together.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrozo.lunar.R;

/**
 * 配网失败页：重试回到WIFIConfigActivity
 */
public class WIFIConfigErrorActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_error);
        ImageView iv_back_config_error = findViewById(R.id.iv_back_config_error);
        Button bt_config_retry = findViewById(R.id.bt_config_retry);
        iv_back_config_error.setOnClickListener(this);
        bt_config_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and their view ids decide the action.
        switch (v.getId()) {
            case R.id.iv_back_config_error:
                finish();
                break;
            case R.id.bt_config_retry:
                Intent intent = new Intent(this, WIFIConfigActivity.class);
                startActivity(intent);
                // Closing here after starting the retry keeps the failure page out of the back
                // stack.
                finish();
                break;
        }
    }
}
