package com.talrozo.lunar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

/**
 * 同步睡眠数据：显示要同步的Lunar（已保存的lunarmac）
 */
public class SyncSleepActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_sleep);
        ImageView iv_back_sync = (ImageView) findViewById(R.id.iv_back_sync);
        TextView tv_sync_mac = (TextView) findViewById(R.id.tv_sync_mac);
        iv_back_sync.setOnClickListener(this);
        String lunarmac = SharedPreferencesUtils.getString(this, "lunarmac", "");
        if (TextUtils.isEmpty(lunarmac)) {
            tv_sync_mac.setText("还未关联Lunar");
        } else {
            tv_sync_mac.setText("Lunar：" + lunarmac);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_sync:
                finish();
                break;
        }
    }
}
