/*
 * Shows the saved alarm time and plays a looping sound until the stop button is pressed or the
 * page is destroyed. The time comes from preferences under "ahour" and "amin". The single player
 * field is shared by onCreate, which starts it, and stopSound, which releases it.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

/**
 * 闹钟响铃页：AlarmActivity设置的PendingIntent到时打开
 */
public class AlarmShowActivity extends Activity implements View.OnClickListener {
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_show);
        TextView tv_alarm_show_time = findViewById(R.id.tv_alarm_show_time);
        Button bt_alarm_stop = findViewById(R.id.bt_alarm_stop);
        bt_alarm_stop.setOnClickListener(this);
        // AlarmActivity保存的闹钟时间
        String ahour = SharedPreferencesUtils.getString(this, "ahour", "07");
        // Without saved values the page shows 07:30.
        String amin = SharedPreferencesUtils.getString(this, "amin", "30");
        tv_alarm_show_time.setText(ahour + ":" + amin);
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm_wakeup);
        // create returns null if the sound cannot be prepared; the page then shows the time with
        // no sound.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_alarm_stop:
                stopSound();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭页面即停止铃声
        stopSound();
    }

    private void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field makes a second call a no-op, as when the stop button runs this
            // and onDestroy then runs it again.
            mediaPlayer = null;
        }
    }
}
