/*
 * Lets the user pick a daily wake-up time, saves it, and schedules or cancels a repeating system
 * alarm that opens AlarmShowActivity. initData loads the saved state from SharedPreferences and
 * wires the pickers and buttons. The checkbox and the confirm button feed state changes through
 * mHandler, which also shows the lamp's status once getDeviceList returns. A single Timer drives
 * both the looping progress-circle animation and the 10-second stop of the preview sound. The
 * openCircleAnim flag marks whether the alarm is running, and it decides whether the handler
 * schedules or cancels the system alarm.
 */
package com.talrozo.lunar.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACBindMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.CircleProgressBar;
import com.talrozo.lunar.widget.PickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 闹钟Activity
 */

public class AlarmActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Wheel pickers for hour and minute; their lists are filled with zero-padded strings in
     * initData, and selections are written straight into ahour and amin.
     */
    private PickerView pv_hour;
    private PickerView pv_min;
    /**
     * Overlay views that are only animated (fade and scale) as tap feedback; they are never read.
     */
    private View view_alarm_anim;
    private View view_alarm_total;
    private View view_sure_alpha;
    private View view_cancel_alpha;
    private View view_alarm_alpha;
    /**
     * 圆形进度条
     */
    private CircleProgressBar cpb_circle;
    /**
     * 灯是否在线
     */
    private boolean isSolarOnline = false;
    /**
     * 闹钟开关
     */
    private CheckBox cb_alarm_cont;
    private TextView tv_alarm_status;//闹钟开启关闭描述信息
    private TextView tv_time_wakeup;
    private TextView tv_solar_open_status;
    private TextView tv_line_alarm;
    private TextView tv_watch_solar_text;
    private TextView tv_alarm_up_time;
    private TextView tv_watch_solar_tip;
    /**
     * alarm语音唤醒按钮
     */
    private Button bt_watch_solar;

    /**
     * One shared HTTP client used to report a confirmed alarm time to the server.
     */
    private HttpUtils conn = new HttpUtils();
    private ACUserDevice mAcUserDevice;
    private String device_id;
    private AlarmManager alarmManager;
    /**
     * Built once in initData and used both to schedule and to cancel, so closeAlarm matches the
     * alarm that openAlarm set.
     */
    private PendingIntent pintent;
    /**
     * 闹钟开启状态
     */
    boolean isopenalarm;
    /**
     * Two-digit hour ("00"–"23") and minute ("00"–"55" in steps of 5) strings; they are parsed
     * with Integer.parseInt wherever arithmetic is needed.
     */
    String ahour;
    String amin;
    String uid;
    String code;
    /**
     * 定时器
     */
    private Timer timer;
    /**
     * Tick counter advanced by the timer thread every 10 ms and reset to 0 by
     * closeAlarmCircleAnim.
     */
    private int progress = 0;
    private boolean openCircleAnim = false;//打开定时器圆形进度条动画
    /**
     * Two panels swap in place: rl_alarm_status shows the current alarm, and rl_alarm_set holds
     * the pickers while editing.
     */
    RelativeLayout rl_alarm_status;
    RelativeLayout rl_alarm_set;
    RelativeLayout rl_alarm_desc;
    /**
     * Preview player for the wake-up sound; it is created lazily on the first preview tap and
     * released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    private ACBindMgr bindMgr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // Fetched before initData because openAlarm, which can run from the handler, needs it.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //网络状态判断
        if (CommonUtil.isNetworkAvailable(AlarmActivity.this) == 0) {
            // When the network check returns 0, the wake-up range is replaced by a no-internet
            // notice and the device list is not fetched.
            tv_solar_open_status.setVisibility(View.GONE);
            tv_line_alarm.setVisibility(View.GONE);
            tv_time_wakeup.setText("您的手机尚未接入互联网");
            // Without a bound device the preview controls are hidden; with one they stay visible
            // but disabled.
            if (TextUtils.isEmpty(device_id)) {
                bt_watch_solar.setVisibility(View.GONE);
                tv_watch_solar_text.setVisibility(View.GONE);
                tv_watch_solar_tip.setVisibility(View.GONE);
            } else {
                bt_watch_solar.setEnabled(false);
                tv_watch_solar_text.setText("您的手机尚未接入互联网");
                tv_watch_solar_tip.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(device_id)) {
            // Runs on every resume, so the lamp status is refreshed each time the screen comes
            // back.
            getDeviceList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开界面时停止圆形进度条和试听的定时器，并释放试听的播放器
        if (timer != null) {
            // Only cancels; the field is not nulled because the activity is going away.
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Builds the picker data, loads the saved alarm state (defaults 07:30, off), binds views, sets
     * the initial on/off look, and then attaches listeners.
     */
    private void initData() {
        List<String> hour_data = new ArrayList<String>();
        List<String> min_data = new ArrayList<String>();
        // Pads single-digit values: 7 becomes "07" and 12 stays "12", giving "00".."23".
        for (int i = 0; i < 24; i++) {
            if (String.valueOf(i).length() == 1) {
                hour_data.add("0" + i);

            } else {
                hour_data.add("" + i);
            }
        }
        // Twelve five-minute steps: i=1 gives "05" and i=11 gives "55".
        for (int i = 0; i < 12; i++) {
            if (String.valueOf(i * 5).length() == 1) {
                min_data.add("0" + i * 5);
            } else {
                min_data.add("" + i * 5);
            }
        }
        Intent intent = new Intent(AlarmActivity.this, AlarmShowActivity.class);
        pintent = PendingIntent.getActivity(AlarmActivity.this, 0, intent, 0);
        // An empty device_id means no lamp is bound, and the code below hides or skips every
        // lamp-related control in that case.
        device_id = SharedPreferencesUtils.getString(AlarmActivity.this, "device_id", "");
        isopenalarm = SharedPreferencesUtils.getBoolean(AlarmActivity.this, "isopenalarm", false);
        amin = SharedPreferencesUtils.getString(AlarmActivity.this, "amin", "30");
        ahour = SharedPreferencesUtils.getString(AlarmActivity.this, "ahour", "07");
        uid = SharedPreferencesUtils.getString(AlarmActivity.this, "uid", "");
        code = SharedPreferencesUtils.getString(AlarmActivity.this, "code", "");
        view_alarm_anim = findViewById(R.id.view_alarm_anim);
        view_alarm_total = findViewById(R.id.view_alarm_total);
        view_sure_alpha = findViewById(R.id.view_sure_alpha);
        view_cancel_alpha = findViewById(R.id.view_cancel_alpha);
        view_alarm_alpha = findViewById(R.id.view_alarm_alpha);
        cpb_circle = findViewById(R.id.cpb_circle);
        RelativeLayout ll_alarm_cancle = findViewById(R.id.ll_alarm_cancle);
        RelativeLayout ll_alarm_sure = findViewById(R.id.ll_alarm_sure);
        ImageView iv_finish_alarm = findViewById(R.id.iv_finish_alarm);
        ImageView iv_solar_wakeup = findViewById(R.id.iv_solar_wakeup);
        bt_watch_solar = findViewById(R.id.bt_watch_solar);
        cb_alarm_cont = findViewById(R.id.cb_alarm_cont);
        tv_alarm_status = findViewById(R.id.tv_alarm_status);
        tv_watch_solar_tip = findViewById(R.id.tv_watch_solar_tip);
        tv_watch_solar_text = findViewById(R.id.tv_watch_solar_text);
        tv_alarm_up_time = findViewById(R.id.tv_alarm_up_time);
        tv_time_wakeup = findViewById(R.id.tv_time_wakeup);
        tv_solar_open_status = findViewById(R.id.tv_solar_open_status);
        tv_line_alarm = findViewById(R.id.tv_line_alarm);

        pv_hour = findViewById(R.id.hour_pv);
        pv_min = findViewById(R.id.minute_pv);
        rl_alarm_status = findViewById(R.id.rl_alarm_status);
        rl_alarm_set = findViewById(R.id.rl_alarm_set);
        rl_alarm_desc = findViewById(R.id.rl_alarm_desc);

        /*闹钟开关控制*/
        if (!isopenalarm) {
            // The checkbox is inverted: checked means the alarm is off. It is set before the
            // listener is attached, so this does not post a handler message.
            cb_alarm_cont.setChecked(true);
            rl_alarm_desc.setEnabled(false);
            tv_alarm_status.setText("闹铃已关闭");
            tv_alarm_up_time.setTextColor(Color.parseColor("#55FFFFFF"));
            tv_time_wakeup.setTextColor(Color.parseColor("#55FFFFFF"));
            tv_solar_open_status.setTextColor(Color.parseColor("#55FFFFFF"));
            // openCircleAnim is still false on first creation, so only the on-branch starts the
            // animation here; no system alarm is scheduled in this method.
            if (openCircleAnim) {
                closeAlarmCircleAnim();
            }
        } else {
            cb_alarm_cont.setChecked(false);
            rl_alarm_desc.setEnabled(true);
            tv_alarm_status.setText("闹铃已开启");
            tv_alarm_up_time.setTextColor(Color.parseColor("#FFFFFF"));
            tv_time_wakeup.setTextColor(Color.parseColor("#FFFFFF"));
            tv_solar_open_status.setTextColor(Color.parseColor("#FFFFFF"));
            if (!openCircleAnim) {
                openAlarmCircleAnim();
            }
        }
        refreshTextView();

        // Listeners are attached only after the initial state is set, so later setChecked calls
        // (for example in the confirm branch) do trigger onCheckedChanged.
        cb_alarm_cont.setOnCheckedChangeListener(this);
        iv_finish_alarm.setOnClickListener(this);
        cpb_circle.setOnClickListener(this);
        iv_solar_wakeup.setOnClickListener(this);
        ll_alarm_cancle.setOnClickListener(this);
        ll_alarm_sure.setOnClickListener(this);
        bt_watch_solar.setOnClickListener(this);
        pv_hour.setData(hour_data);
        pv_min.setData(min_data);

        // Pre-selects the saved time; ahour and amin must match an entry such as "07" or "30".
        pv_hour.setSelected(ahour);
        pv_min.setSelected(amin);
        // Each selection updates only the in-memory time and the tip text; nothing is saved until
        // the confirm button is tapped.
        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                ahour = text;
                int min = Integer.parseInt(amin);
                int hour = Integer.parseInt(ahour);
                int newmin = min - 30;
                // The range starts 30 minutes earlier: 07:45 gives "07:15 - 07:45"; 07:10 takes
                // the else branch and gives "06:40 - 07:10"; 00:05 wraps the hour to 23, giving
                // "23:35 - 00:05".
                if (min >= 30) {
                    tv_watch_solar_tip.setText(ahour + ":" + (String.valueOf(newmin).length() == 1 ? ("0" + newmin) : newmin) + " - " + ahour + ":" + amin + "模拟日光唤醒");
                } else {
                    tv_watch_solar_tip.setText((String.valueOf(hour - 1 == -1 ? 23 : hour - 1).length() == 1 ? ("0" + (hour - 1 == -1 ? 23 : hour - 1)) : hour - 1 == -1 ? 23 : hour - 1) + ":" + (String.valueOf(min + 60 - 30).length() == 1 ? ("0" + String.valueOf(min + 60 - 30)) : min + 60 - 30) + " - " + ahour + ":" + amin + "模拟日光唤醒");
                }
            }
        });
        // Same range calculation as the hour listener, triggered by a minute change.
        pv_min.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                amin = text;
                int min = Integer.parseInt(amin);
                int hour = Integer.parseInt(ahour);
                int newmin = min - 30;
                if (min >= 30) {
                    tv_watch_solar_tip.setText(ahour + ":" + (String.valueOf(newmin).length() == 1 ? ("0" + newmin) : newmin) + " - " + ahour + ":" + amin + "模拟日光唤醒");
                } else {
                    tv_watch_solar_tip.setText((String.valueOf(hour - 1 == -1 ? 23 : hour - 1).length() == 1 ? ("0" + (hour - 1 == -1 ? 23 : hour - 1)) : hour - 1 == -1 ? 23 : hour - 1) + ":" + (String.valueOf(min + 60 - 30).length() == 1 ? ("0" + String.valueOf(min + 60 - 30)) : min + 60 - 30) + " - " + ahour + ":" + amin + "模拟日光唤醒");
                }
            }
        });
        // With no bound lamp, every wake-up range and preview view is hidden, overriding the texts
        // set above.
        if (TextUtils.isEmpty(device_id)) {
            tv_time_wakeup.setVisibility(View.GONE);
            tv_solar_open_status.setVisibility(View.GONE);
            tv_line_alarm.setVisibility(View.GONE);
            bt_watch_solar.setVisibility(View.GONE);
            tv_watch_solar_text.setVisibility(View.GONE);
            tv_watch_solar_tip.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch handles one tappable view; the two panels are swapped by toggling visibility
        // with a fade-in of the panel being shown.
        switch (v.getId()) {
            case R.id.iv_finish_alarm:
                finish();
                break;
            case R.id.cpb_circle:
                // Tapping the progress circle opens the edit panel.
                ObjectAnimator.ofFloat(rl_alarm_set, "alpha", 0.3f, 1f).setDuration(1000).start();
                rl_alarm_status.setVisibility(View.GONE);
                rl_alarm_set.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_solar_wakeup:
                // Shows an explanatory popup built from popwindow_wakeup.
                View view = LayoutInflater.from(this).inflate(R.layout.popwindow_wakeup, null);
                CommonUtil.showPopupWindow(this, view, true);
                break;
            case R.id.bt_watch_solar:
                // A new player is created only when none exists or the last one stopped, which is
                // released first; a tap while playing restarts the same player. The sound is
                // stopped after 10 s.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = MediaPlayer.create(this, R.raw.alarm_wakeup);

                }
                mediaPlayer.start();
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                    }
                }, 10000);

                // Tap feedback: the overlay fades from 0.2 to 0 while scaling to 1.67 times its
                // size over one second.
                view_alarm_anim.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(view_alarm_anim, "alpha", 0.2f, 0f).setDuration(1000).start();
                ObjectAnimator.ofFloat(view_alarm_alpha, "alpha", 0.2f, 0f).setDuration(2000).start();
                ObjectAnimator.ofFloat(view_alarm_anim, View.SCALE_X, 1.0f, 1.67f).setDuration(1000).start();
                ObjectAnimator.ofFloat(view_alarm_anim, View.SCALE_Y, 1.0f, 1.67f).setDuration(1000).start();
                //发送日光显示的协议
                if (!TextUtils.isEmpty(device_id) && Long.parseLong(device_id) != 0) {
                    // A fixed byte sequence is sent to the lamp only when device_id is non-empty
                    // and parses to a nonzero long, so device_id must hold a numeric string.
                    byte[] watchlight = {(byte) 0x83, 0x09, 0x14, 0x01, 0x02, 0x00, 0x00, 0x05, 0x0a,
                            (byte) 0x82, 0x01, 0x00, 0x02, 0x00, 0x00, 0x05, 0x0a,
                            0x00, 0x10, 0x00, 0x02, 0x00, 0x00, 0x19, 0x22, 0x00, 0x60, 0x00, 0x02, 0x00, 0x32, 0x0f, 0x00, 0x00, (byte) 0xa0, 0x00, 0x02, 0x01, (byte) 0xc8, 0x21, 0, 0, 0x60, 0x00, 0x02, 0x02, (byte) 0xc8, 0x21, 0, 0, 0x60, 0x00, 0x02, 0x03, (byte) 0xc8, 0x21, 0, 0, 0x60, 0x00, 0x02, 0x04, (byte) 0xc8, 0x21, 0, 0, 0x60, 0x00, 0x02, 0x00, (byte) 0xff, 0x28, 0, 0, (byte) 0xa0, 0x00,
                            0x01, 0x01, 0x03, 0x00, 0x00, (byte) 0x81, 0x01, 0x00, 0x01, 0x02, 0x03, 0x00, 0x00, 0x00, 0x20, 0x00, 0x01, 0x01, 0x1e, 0x00, 0x00, 0x00, 0x20, 0x00, 0x01, 0x02, 0x1e, 0x00, 0x00, 0x00, 0x20, 0x00, 0x01, 0x01, 0x32, 0x00, 0x00, 0x00, 0x20, 0x00, 0x01, 0x02, 0x32, 0x00, 0x00, 0x00, 0x20, 0x00,
                            0x02, 0x00, (byte) 0xff, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x78, 0x00, 0x00, 0x00, 0x0f, 0x00, 0x01, 0x00, (byte) 0x96, 0x00, 0x00, 0x00, (byte) 0xa0, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x00};
                    // The string argument is a label passed along with the bytes to
                    // MyApplication.light.
                    MyApplication.light.sendProtocol(Long.parseLong(device_id), watchlight, "watch light alarm");
                }
                break;
            case R.id.ll_alarm_cancle:
                ObjectAnimator.ofFloat(view_cancel_alpha, "alpha", 0.2f, 0f).setDuration(2000).start();
                // Cancel discards the picker choice by reloading the saved time before returning
                // to the status panel.
                restoreTime();
                ObjectAnimator.ofFloat(rl_alarm_status, "alpha", 0.3f, 1f).setDuration(1000).start();
                rl_alarm_set.setVisibility(View.GONE);
                rl_alarm_status.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_alarm_sure:
                // Confirm saves the picked time, schedules the system alarm and reports it to the
                // server.
                isopenalarm = true;
                ObjectAnimator.ofFloat(view_sure_alpha, "alpha", 0.2f, 0f).setDuration(2000).start();
                SharedPreferencesUtils.saveString(AlarmActivity.this, "ahour", ahour);
                SharedPreferencesUtils.saveString(AlarmActivity.this, "amin", amin);
                rl_alarm_desc.setEnabled(true);
                refreshTextView();
                // Called directly here because the handler only schedules when openCircleAnim is
                // false; setRepeating with the same pintent replaces any earlier alarm.
                openAlarm();
                SharedPreferencesUtils.saveBoolean(AlarmActivity.this, "isopenalarm", true);
                // If the box was checked (alarm off), this posts message 2. That message is
                // handled after openAlarmCircleAnim below has set openCircleAnim, so the alarm is
                // not scheduled twice.
                cb_alarm_cont.setChecked(false);
                tv_alarm_status.setText("闹钟已开启");
                //服务器记录闹钟信息
                conn.send(HttpRequest.HttpMethod.GET, Url.URL_ALARM + "?uid=" + uid + "&code=" + code + "&hour=" + ahour + "&minute=" + amin + "&state=" + 1, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response body is ignored; a success is only logged.
                        LogClass.d("闹钟开启成功" + ahour + ":" + amin);
                    }

                    // A failed report is dropped silently; the local alarm stays scheduled either
                    // way.
                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });

                // Runs synchronously before any message posted above is handled, which sets
                // openCircleAnim first.
                ObjectAnimator.ofFloat(rl_alarm_status, "alpha", 0.3f, 1f).setDuration(1000).start();
                rl_alarm_set.setVisibility(View.GONE);
                rl_alarm_status.setVisibility(View.VISIBLE);
                if (!openCircleAnim) {
                    openAlarmCircleAnim();
                }
                break;
        }
    }

    /**
     * 刷新界面Textview数据
     */
    private void refreshTextView() {
        // Writes the alarm time and the 30-minute wake-up range into the status views from the
        // current ahour and amin.
        tv_alarm_up_time.setText(ahour + ":" + amin);
        int min = Integer.parseInt(amin);
        int hour = Integer.parseInt(ahour);
        int newmin = min - 30;
        // For example 06:30 gives newmin 0, padded to "00", so the range reads "06:00 - 06:30".
        if (min >= 30) {
            tv_watch_solar_tip.setText(ahour + ":" + (String.valueOf(newmin).length() == 1 ? ("0" + newmin) : newmin) + " - " + ahour + ":" + amin + "模拟日光唤醒");
            tv_time_wakeup.setText(ahour + ":" + (String.valueOf(newmin).length() == 1 ? ("0" + newmin) : newmin) + " - " + ahour + ":" + amin + "模拟日光唤醒");
        } else {
            // For minutes under 30 the start is in the previous hour at min+30, which is always
            // two digits, so 05:15 gives "04:45 - 05:15".
            tv_watch_solar_tip.setText((String.valueOf(hour - 1 == -1 ? 23 : hour - 1).length() == 1 ? ("0" + (hour - 1 == -1 ? 23 : hour - 1)) : hour - 1 == -1 ? 23 : hour - 1) + ":" + (String.valueOf(min + 60 - 30).length() == 1 ? ("0" + String.valueOf(min + 60 - 30)) : min + 60 - 30) + " - " + ahour + ":" + amin + "模拟日光唤醒");
            tv_time_wakeup.setText((String.valueOf(hour - 1 == -1 ? 23 : hour - 1).length() == 1 ? ("0" + (hour - 1 != -1 ? hour - 1 : 23)) : hour - 1 != -1 ? hour - 1 : 23) + ":" + (String.valueOf(min + 60 - 30).length() == 1 ? ("0" + String.valueOf(min + 60 - 30)) : min + 60 - 30) + " - " + ahour + ":" + amin + "模拟日光唤醒");
        }
    }

    /**
     * 取消设置：时间和选择器回到已保存的闹钟时间
     */
    private void restoreTime() {
        // The defaults must match those in initData, so an unsaved alarm reverts to 07:30.
        ahour = SharedPreferencesUtils.getString(AlarmActivity.this, "ahour", "07");
        amin = SharedPreferencesUtils.getString(AlarmActivity.this, "amin", "30");
        pv_hour.setSelected(ahour);
        pv_min.setSelected(amin);
        refreshTextView();
    }

    /**
     * 开启闹钟
     */
    private Calendar openAlarm() {
        // Computes the next occurrence of ahour:amin from the current time and registers it as a
        // daily repeating alarm.
        Calendar cale = Calendar.getInstance();
        int year = cale.get(Calendar.YEAR);
        int month = cale.get(Calendar.MONTH);
        int chour = cale.get(Calendar.HOUR_OF_DAY);
        int day;
        // A time already reached today moves to tomorrow. For an alarm at 07:30, now 07:45 gives
        // tomorrow; now 07:10 gives today at 07:30. A day past month end rolls into the next month
        // because Calendar is lenient by default.
        if (chour * 60 + cale.get(Calendar.MINUTE) >= Integer.parseInt(ahour) * 60 + Integer.parseInt(amin)) {
            day = cale.get(Calendar.DAY_OF_MONTH) + 1;
        } else {
            day = cale.get(Calendar.DAY_OF_MONTH);
        }
        // Seconds are zeroed, so the alarm fires at the start of the chosen minute.
        cale.set(year, month, day, Integer.parseInt(ahour), Integer.parseInt(amin), 0);
        // RTC_WAKEUP fires on wall-clock time even if the device is asleep, and INTERVAL_DAY
        // repeats it every 24 hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cale.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
        return cale;
    }

    /**
     * 关闭闹钟
     */
    private void closeAlarm() {
        // Works only because pintent is the same instance that was passed to setRepeating.
        alarmManager.cancel(pintent);
    }


    /**
     * 虚拟键返回键动作
     */
    @Override
    public void onBackPressed() {
        // Back while editing acts like Cancel: it restores the saved time and shows the status
        // panel instead of leaving.
        if (rl_alarm_set.getVisibility() == View.VISIBLE) {
            ObjectAnimator.ofFloat(rl_alarm_status, "alpha", 0.3f, 1f).setDuration(1000).start();
            restoreTime();
            rl_alarm_set.setVisibility(View.GONE);
            rl_alarm_status.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.out_from_right, R.anim.out_from_left);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked maps to message 1 (turn off) and unchecked to message 2 (turn on), matching the
        // inverted checkbox.
        if (isChecked) {
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {


        // The callbacks below update views directly and post to mHandler.
        bindMgr = AC.bindMgr();
        bindMgr.listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> acUserDevices) {
                // Only the first device in the list is used.
                if (acUserDevices.size() != 0) {
                    mAcUserDevice = acUserDevices.get(0);
                    mHandler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(AlarmActivity.this, "与服务器状态不匹配", Toast.LENGTH_SHORT).show();
                    // When the server lists no devices, the stored binding is cleared, so the next
                    // visit hides the lamp controls.
                    SharedPreferencesUtils.saveString(AlarmActivity.this, "device_id", "");
                    finish();
                }
            }

            @Override
            public void error(ACException e) {
                // On failure the error text is shown and the screen keeps its previous lamp state.
                Toast.makeText(AlarmActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                LogClass.d("获取设备列表失败");
            }
        });
    }

    /**
     * Message 0 shows the lamp status, message 1 turns the alarm off and message 2 turns it on; 1
     * and 2 both play the same feedback animation and save isopenalarm.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Status 0 is treated as offline and 1 to 3 as online; any other value leaves
                    // the views unchanged.
                    switch (mAcUserDevice.getStatus()) {
                        case 0:
                            isSolarOnline = false;
                            tv_solar_open_status.setVisibility(View.GONE);
                            tv_line_alarm.setVisibility(View.GONE);
                            tv_time_wakeup.setText("Solar智能助眠灯（离线）");
                            tv_watch_solar_text.setText("Solar智能助眠灯（离线）");
                            bt_watch_solar.setEnabled(false);
                            tv_watch_solar_tip.setVisibility(View.GONE);
                            break;
                        // Going online re-enables the preview button, but texts replaced while
                        // offline are not rewritten here.
                        case 1:
                        case 2:
                        case 3:
                            isSolarOnline = true;
                            tv_solar_open_status.setVisibility(View.VISIBLE);
                            tv_line_alarm.setVisibility(View.VISIBLE);
                            bt_watch_solar.setEnabled(true);
                            break;
                    }
                    break;
                case 1:
                    view_alarm_total.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(view_alarm_total, "alpha", 0.2f, 0f).setDuration(1000).start();
                    ObjectAnimator.ofFloat(view_alarm_total, View.SCALE_X, 1.0f, 1.67f).setDuration(1000).start();
                    ObjectAnimator.ofFloat(view_alarm_total, View.SCALE_Y, 1.0f, 1.67f).setDuration(1000).start();
                    tv_alarm_status.setText("闹铃已关闭");
                    rl_alarm_desc.setEnabled(false);
                    tv_time_wakeup.setTextColor(Color.parseColor("#55FFFFFF"));
                    tv_alarm_up_time.setTextColor(Color.parseColor("#55FFFFFF"));
                    tv_solar_open_status.setTextColor(Color.parseColor("#55FFFFFF"));
                    isopenalarm = false;
                    SharedPreferencesUtils.saveBoolean(AlarmActivity.this, "isopenalarm", false);
                    // openCircleAnim doubles as the running marker: the system alarm is cancelled
                    // only if the animation was running.
                    if (openCircleAnim) {
                        closeAlarmCircleAnim();
                        closeAlarm();
                    }
                    break;
                case 2:
                    view_alarm_total.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(view_alarm_total, "alpha", 0.2f, 0f).setDuration(1000).start();
                    ObjectAnimator.ofFloat(view_alarm_total, View.SCALE_X, 1.0f, 1.67f).setDuration(1000).start();
                    ObjectAnimator.ofFloat(view_alarm_total, View.SCALE_Y, 1.0f, 1.67f).setDuration(1000).start();
                    tv_alarm_status.setText("闹铃已开启");
                    rl_alarm_desc.setEnabled(true);
                    tv_time_wakeup.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_alarm_up_time.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_solar_open_status.setTextColor(Color.parseColor("#FFFFFF"));
                    isopenalarm = true;
                    SharedPreferencesUtils.saveBoolean(AlarmActivity.this, "isopenalarm", true);
                    // Turning on schedules the system alarm only when the animation is not already
                    // running, which avoids a second scheduling after the confirm branch.
                    if (!openCircleAnim) {
                        openAlarmCircleAnim();
                        openAlarm();
                    }
                    break;

            }
        }
    };


    /**
     * 打开圆形进度条动画
     */
    private void openAlarmCircleAnim() {
        // A fresh Timer is needed after closeAlarmCircleAnim, because a cancelled Timer cannot
        // take new tasks.
        if (timer == null) {
            timer = new Timer();
        }
        // 6000 ticks at 10 ms each make one full circle take about 60 seconds.
        final int maxProgress = 3000 * 2;
        cpb_circle.setMaxProgress(maxProgress);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Both branches set the same color.
                if ((progress++) / maxProgress % 2 == 0) {
                    cpb_circle.setColor("#21E8B5");
                } else {
                    cpb_circle.setColor("#21E8B5");
                }
                // The task runs on the timer thread, so the non-UI setter is used; the modulo
                // wraps the progress, so tick 6001 shows 1.
                cpb_circle.setProgressNotInUiThread(progress % maxProgress);
            }
        }, 0, 10);
        // Set after scheduling; the confirm branch and the handler both rely on this flag being
        // true to avoid repeat scheduling.
        openCircleAnim = true;
    }

    /**
     * 关闭圆形进度条动画
     */
    private void closeAlarmCircleAnim() {
        // Cancelling the shared timer also drops any pending 10-second stop task for the preview
        // sound.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        cpb_circle.setProgress(0);
        // Resetting the counter makes the next start begin from an empty circle.
        progress = 0;
        openCircleAnim = false;
    }
}
