/*
 * Records sound in ten-minute parts, asks a server where snoring occurred in each part, cuts those
 * spans into short WAV clips, and lists and plays the clips for the last seven days. A click on
 * rl_voice_open calls startCheck, which creates a session and hands it to the bound VoiceService.
 * Handler message 3 then calls stopCheck, which finishes the session, calls querySnores and starts
 * the next part. The HTTP response fills snores and posts message 1, which cuts today's cached WAV
 * into a day folder that showDayClips lists. OnAudioProcessListener writes the audio: header on
 * prepare, PCM per frame, sizes patched and tmp renamed to catch on stop.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.talrozo.lunar.R;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.bean.SnoreBean;
import com.talrozo.lunar.bean.SnoreListItem;
import com.talrozo.lunar.service.VoiceService;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.DeviceUtil;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.LogcatFileManager;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.utils.WavUtils;
import com.talrozo.lunar.widget.CircleProgressBar;
import com.norriro.smart.sdk.android.BasicCredentials;
import com.norriro.smart.sdk.android.soundsleep.v1.AudioProcessListener;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSession;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSessionConfiguration;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSessionManager;
import com.norriro.smart.sdk.android.soundsleep.v1.examples.BasicCredentialsProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for button clicks, the seven-day RadioGroup and snore list rows, so
 * onClick, onCheckedChanged and onItemClick all dispatch on view or item identity.
 */
public class CollectvoiceActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private RelativeLayout rl_voice_coll;
    private RelativeLayout rl_voice_show;
    private ImageButton ib_voice_menu;
    private ImageButton ib_histroy;
    private ImageView iv_help;

    /**
     * True while a recording run is active. The rl_voice_open click reads it to choose between
     * starting and stopping, onBackPressed reads it to ask before leaving, and onDestroy reads it
     * to stop the session.
     */
    private boolean isVoiceStart = false;

    // 当前年月的显示
    private TextView tv_calendar;
    // 最近7天的日期按钮starts
    private RadioButton rb_day1;
    private RadioButton rb_day2;
    private RadioButton rb_day3;
    private RadioButton rb_day4;
    private RadioButton rb_day5;
    private RadioButton rb_day6;
    private RadioButton rb_day7;
    // 最近7天的日期按钮end

    // 当条目circle进度条的显示starts
    private CircleProgressBar cpb_voice_circle;
    private TextView tv_voice_status;
    // 当条目circle进度条的显示end
    private TextView tv_snore_time_sum;
    private TextView tv_snore_state;
    private TextView tv_help_desc;
    private RelativeLayout rl_sleep_desc;

    // 没有数据时的显示的ll_no_content
    private LinearLayout ll_no_content;

    // 当前条目的点击事件的listview
    private ListView lv_snore_list;
    /**
     * Built in initView over the same itemList object, so any in-place change to itemList followed
     * by notifyDataSetChanged is what the ListView shows.
     */
    private SnoreListAdapter snoreListAdapter;

    // 开始录音提醒弹窗的按钮
    private Button bt_voice_start;
    /**
     * Only created when voice_nomind is false; recording then starts from the bt_voice_start click
     * inside this window instead of from rl_voice_open directly.
     */
    private PopupWindow popupWindow;
    // 当前popuwindow弹窗的checkbox选项为当再次打开声音采集时，不再弹窗进行提醒
    private CheckBox cb_not_remind;

    // 总体的开始弹框是否进行显示的参数
    private boolean voice_nomind;

    // 区分用户的点击还是系统的进行10分钟的服务的重启
    private boolean isUserClick;

    /**
     * Shared with the adapter. showDayClips refills this list in place so the adapter sees the new rows.
     */
    private ArrayList<SnoreListItem> itemList = new ArrayList<SnoreListItem>();

    /**
     * Tick counter for the circle animation, advanced on the Timer thread every 10 ms and wrapped
     * back to 0 at 6000 by openCircleAnim.
     */
    private int progress = 0;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. startCheck and
     * stopCheck skip all service work while it is null, so a click that lands before binding
     * completes starts nothing.
     */
    private VoiceService voiceService;

    /**
     * Created in initView, cancelled and set to null by closeCircleAnim, and recreated by
     * openCircleAnim when it finds null.
     */
    private Timer timer;

    /**
     * Both credential strings go into one BasicCredentials object in initVoiceCheck, which backs
     * both the analytics and the feeds credentials provider.
     */
    private String AccessKeyID = "YOUR_ACCESS_KEY_ID";

    private String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

    /**
     * The SDK endpoint, read from a system property with a built-in default and turned into a URI
     * in initVoiceCheck.
     */
    private String ServiceUri = System.getProperty("norriro.sdk.endpoint", "http://api.smart.norriro.com");

    /**
     * Sent in every SleepSessionConfiguration built by startCheck.
     */
    private String ProductId = "YOUR_PRODUCT_ID";


    /**
     * Filled from DeviceUtil.getImei in initVoiceCheck, which runs in onCreate before any click
     * can reach startCheck.
     */
    private String DeviceSerial;

    /**
     * Written by the querySnores response callback and read by handler message 1, so the cut uses
     * whatever spans the latest response produced.
     */
    private List<SnoreBean> snores;

    /**
     * Holds only the most recently parsed span; each parsed span is also added to snores, which is
     * what the cut reads.
     */
    private SnoreBean snoreBean;

    // 本段录音开始的时间点
    long startTime;

    // 当前日期之前6天的日期
    private String date1Str;

    /**
     * date1Str to date6Str hold the six previous days as yyyy_MM_dd, oldest first. changeDataText
     * recomputes them on every resume so the window follows the clock.
     */
    private String date2Str;

    private String date3Str;

    private String date4Str;

    private String date5Str;

    private String date6Str;

    // 当前日期，也是files目录下当天文件夹的名字；静态的，因为SDK只保留第一个界面的录音监听，它也要读到今天的日期
    private static String currDate7Str;

    /**
     * At most one player is kept. onItemClick stops and releases the previous one before creating
     * the next, and showDayClips and onDestroy stop it.
     */
    private MediaPlayer player;
    /**
     * Created on the main thread during construction, so every case below runs on the UI thread.
     * Message 1 cuts the cached recording, 2 starts a session, 3 ends a ten-minute part and 4
     * retries a failed automatic start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 获取到yongdata云端的数据之后
                    // 切割文件，保存到当天的文件夹下面
                    // 创建当前天的文件夹,存放当前的wav次数统计数据
                    File daydirs = new File(getExternalFilesDir(null)
                            .getAbsolutePath()
                            + "/"
                            + currDate7Str);
                    if (!daydirs.exists()) {
                        daydirs.mkdirs();
                    }
                    // 当天录音的缓存文件 yyyy_MM_dd_catch.wav
                    File cachefile = new File(
                            getExternalCacheDir().getAbsolutePath()
                                    + "/" + currDate7Str
                                    + "_catch.wav");
                    LogClass.e(cachefile.getAbsolutePath().toString() + "具体的路径");
                    if (cachefile.exists()) {
                        // An empty snores list means the server reported no snoring for this part,
                        // so the recording is deleted without cutting.
                        if (snores.size() != 0) {
                            // 按每段打鼾的起止时间进行切割
                            for (SnoreBean item : snores) {
                                // 开始以及结束的位置
                                long itemstarttime = item.getStart();
                                long itemendtime = item.getEnd();
                                LogClass.e("正在遍历具体内容starttime:" + itemstarttime
                                        + "-endtime:"
                                        + itemendtime);
                                // Offsets are whole seconds from the time the part started. For
                                // example, a part started at T ms turns a snore from T + 30,500 to
                                // T + 42,000 into 30 to 42 seconds.
                                int wavStarttime = (int) ((itemstarttime - startTime) / 1000);
                                int wavEndtime = (int) ((itemendtime - startTime) / 1000);
                                // 开始时间早于录音起点时从0开始
                                if (wavStarttime < 0) {
                                    wavStarttime = 0;
                                }
                                // Only spans longer than five whole seconds become clips. Offsets
                                // 30 to 36 give 6 and are cut; 30 to 35 give 5 and are skipped.
                                // Truncation means a span of 5.9 s can count as 5.
                                if ((wavEndtime - wavStarttime) > 5) {
                                    LogClass.e("本段开始的时间点:" + startTime);
                                    // The output name is "<start ms>_<seconds>_.wav". showDayClips reads
                                    // it back as a 13-character millisecond start, with the length
                                    // between the first and last underscore, so both places must
                                    // change together.
                                    WavUtils.cut(
                                            CollectvoiceActivity.this,
                                            cachefile
                                                    .getAbsolutePath()
                                                    .toString(),
                                            daydirs.getAbsolutePath()
                                                    + "/"
                                                    + item.getStart()
                                                    + "_"
                                                    + (wavEndtime - wavStarttime)
                                                    + "_" + ".wav",
                                            wavStarttime, wavEndtime);
                                    LogClass.e("切割的具体参数:"
                                            + "源路径:"
                                            + cachefile
                                            .getAbsolutePath()
                                            .toString()
                                            + "目的路径:"
                                            + daydirs
                                            .getAbsolutePath()
                                            + "/"
                                            + item.getStart()
                                            + "_"
                                            + (wavEndtime - wavStarttime)
                                            + "_" + ".wav"
                                            + "  开始时间:" + wavStarttime
                                            + "结束时间:" + wavEndtime);

                                }
                            }
                            // The source is removed after every span is cut, so each catch file is
                            // cut at most once.
                            cachefile.delete();
                            // 今天的列表正在显示时，切好后立即刷新
                            if (rb_day7.isChecked()) {
                                showDayClips(currDate7Str);
                            }
                        }else{
                            LogClass.e("删除原始wav文件");
                            // Covers the no-snore case; the catch file is removed so
                            // clearCatchFile and the next onAudioStop see no leftover for today.
                            cachefile.delete();
                        }

                    }

                    break;

                case 2:
                    // 开始检测声音
                    startCheck();
                    break;
                case 3:
                    // 10分钟时间到，停止声音的采集，并且重新发送一个开始录音的命令
                    isUserClick = false;
                    stopCheck();
                    break;
                case 4:
                    // 若重启检测失败，则继续进行重启
                    startCheck();
                    break;
            }
        }
    };

    // 创建一个服务连接对象
    private ServiceConnection conn = new ServiceConnection() {

        // 连接成功之后调用的方法
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type, so the service must run in this
            // process.
            VoiceService.CollectBinder binder = (VoiceService.CollectBinder) service;
            voiceService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }
    };
    /**
     * Read from preferences in initView; code and EndUserId are passed to the registration
     * request, the snore query and, for EndUserId, each session configuration.
     */
    public String code;
    public static String EndUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs in a fixed order: bind the service, then initView, then initVoiceCheck.
        // initVoiceCheck registers the user with EndUserId and code, so initView must run first to
        // read them. Binding completes asynchronously, so voiceService may still be null when the
        // user first taps.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectvoice);
        // 绑定后台服务,截取声音文件进行服务器的识别
        Intent intent = new Intent(this, VoiceService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        initView();
        initVoiceCheck();
        // The log file is named by today's date in the external cache directory. clearCatchFile
        // removes only .wav files there, so the log is kept.
        LogcatFileManager.getInstance().start(
                getExternalCacheDir().getAbsolutePath() + "/"
                        + getLastDate(0) + ".log");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // changeDataText must run before clearExcessFile because both clearing steps compare file
        // names against the date strings it sets.
        changeDataText();
        clearExcessFile();
    }

    /**
     * The RadioButtons show characters from index 8 of each yyyy_MM_dd string, the two-digit day
     * part. getLastDate zero-pads month and day, so index 8 always starts the day.
     */
    private void changeDataText() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        tv_calendar.setText(year + "年" + month + "月");
        // 获取当前日期之前6天
        // 获取当前日
        date1Str = getLastDate(-6);
        date2Str = getLastDate(-5);
        date3Str = getLastDate(-4);
        date4Str = getLastDate(-3);
        date5Str = getLastDate(-2);
        date6Str = getLastDate(-1);
        currDate7Str = getLastDate(0);
        LogClass.d("当前返回的日期为：" + currDate7Str);
        rb_day1.setText(date1Str.substring(8));
        rb_day2.setText(date2Str.substring(8));
        rb_day3.setText(date3Str.substring(8));
        rb_day4.setText(date4Str.substring(8));
    }

    /**
     * 清除缓存目录下的wav文件以及最近7天以外的切割文件
     */
    private void clearExcessFile() {
        clearCatchFile();
        clearSplitFile();
    }

    /**
     * Only directories whose name is exactly ten characters, the yyyy_MM_dd length, are
     * considered. Any such folder that matches none of the seven dates is emptied and then
     * removed, because File.delete does not remove a non-empty directory. Files and folders with
     * other names are left alone.
     */
    private void clearSplitFile() {
        // 清除其他文件夹下面的文件只保留7天之内的
        // 遍历files目录下按yyyy_MM_dd命名的日期文件夹

        File splitdirs = new File(getExternalFilesDir(null).getAbsolutePath());
        File[] splitdirList = splitdirs.listFiles();

        for (File splitdir : splitdirList) {
            // 遍历所有文件夹，则进行相应的删除
            if (splitdir.isDirectory()) {
                if (splitdir.getName().length() == 10) {
                    // 是文件夹
                    LogUtils.d("获取到的文件夹名字为：" + splitdir.getName() + "日期为："
                            + date1Str + " " + date2Str + " " + date3Str
                            + " " + date4Str + " " + date5Str + " "
                            + date6Str + " " + currDate7Str);
                    if ((!splitdir.getName().equals(date1Str))
                            && (!splitdir.getName().equals(date2Str))
                            && (!splitdir.getName().equals(date3Str))
                            && (!splitdir.getName().equals(date4Str))
                            && (!splitdir.getName().equals(date5Str))
                            && (!splitdir.getName().equals(date6Str))
                            && (!splitdir.getName().equals(currDate7Str))) {
                        // 有文件，先删文件，再删文件夹
                        File[] splits = splitdir.listFiles();
                        for (File split : splits) {
                            split.delete();
                            LogClass.d(split.getName() + "文件已删除");
                        }
                        splitdir.delete();
                        LogClass.d(splitdir.getName() + "文件夹已删除");
                    }
                }
            }
        }
    }

    private void clearCatchFile() {
        // Every .wav in the external cache directory is removed on each resume, except today's tmp
        // and catch files, which a recording may be writing or waiting to cut.
        File cacheDir = new File(getExternalCacheDir().getAbsolutePath());
        File[] cacheFiles = cacheDir.listFiles();
        for (File cacheFile : cacheFiles) {
            // Today's _tmp.wav and _catch.wav both start with currDate7Str, so they are the only
            // cached WAV files that survive.
            if (cacheFile.getName().endsWith(".wav") && !cacheFile.getName().startsWith(currDate7Str)) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Sets up state that later steps depend on: the adapter over itemList, the user id and code
     * used by registration and queries, the no-remind flag, an empty snores list and the first
     * animation Timer, before any view listener can fire.
     */
    private void initView() {

        snoreListAdapter = new SnoreListAdapter(this, itemList);

        EndUserId = SharedPreferencesUtils.getString(this, "uid", "");
        code = SharedPreferencesUtils.getString(this, "code", "");
        voice_nomind = SharedPreferencesUtils.getBoolean(this, "voice_nomind",
                false);
        snores = new ArrayList<SnoreBean>();
        timer = new Timer();
        RadioGroup rg_calendar_days = findViewById(R.id.rg_calendar_days);
        rb_day1 = findViewById(R.id.rb_day1);
        rb_day2 = findViewById(R.id.rb_day2);
        rb_day3 = findViewById(R.id.rb_day3);
        rb_day4 = findViewById(R.id.rb_day4);
        rb_day5 = findViewById(R.id.rb_day5);
        rb_day6 = findViewById(R.id.rb_day6);
        rb_day7 = findViewById(R.id.rb_day7);

        rl_voice_show = findViewById(R.id.rl_voice_show);
        rl_voice_coll = findViewById(R.id.rl_voice_coll);
        ib_voice_menu = findViewById(R.id.ib_voice_menu);
        ib_histroy = findViewById(R.id.ib_histroy);
        iv_help = findViewById(R.id.iv_help);
        ImageView iv_voice_back = findViewById(R.id.iv_voice_back);
        // 日历控件
        tv_calendar = findViewById(R.id.tv_calendar);
        tv_snore_state = findViewById(R.id.tv_snore_state);

        tv_help_desc = findViewById(R.id.tv_help_desc);
        // 没有数据的时候显示当前的ll_no_content
        ll_no_content = findViewById(R.id.ll_no_content);
        rl_sleep_desc = findViewById(R.id.rl_sleep_desc);
        RelativeLayout rl_voice_open = findViewById(R.id.rl_voice_open);
        cpb_voice_circle = findViewById(R.id.cpb_voice_circle);
        tv_voice_status = findViewById(R.id.tv_voice_status);

        tv_snore_time_sum = findViewById(R.id.tv_snore_time_sum);
        // 打呼噜的条目的显示展示
        lv_snore_list = findViewById(R.id.lv_snore_list);

        ib_voice_menu.setOnClickListener(this);
        ib_histroy.setOnClickListener(this);
        iv_voice_back.setOnClickListener(this);
        rl_voice_open.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        // Checking a day button, whether by the user or by setChecked in code, reaches
        // onCheckedChanged, which loads that day's clips.
        rg_calendar_days.setOnCheckedChangeListener(this);
        // 点击条目的监听
        lv_snore_list.setOnItemClickListener(this);
        lv_snore_list.setAdapter(snoreListAdapter);
    }

    /**
     * Uses the ViewHolder pattern. Each row's CheckBox carries its current SnoreListItem as a tag,
     * so the single listener attached at inflate time always updates the item the recycled row now
     * shows.
     */
    private class SnoreListAdapter extends BaseAdapter {

        private List<SnoreListItem> mSnoreList;
        private Context mContext;

        public SnoreListAdapter(Context context, List<SnoreListItem> snoreList) {
            this.mContext = context;
            this.mSnoreList = snoreList;
        }

        @Override
        public int getCount() {
            return mSnoreList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSnoreList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // The item is fetched before the recycle check so both branches can tag the CheckBox
            // with it.
            SnoreListItem snoreListItem = (SnoreListItem) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(CollectvoiceActivity.this,
                        R.layout.item_snore_list, null);
                holder = new ViewHolder();
                holder.cb_snore_status = convertView
                        .findViewById(R.id.cb_snore_status);
                holder.tv_snore_time = convertView
                        .findViewById(R.id.tv_snore_time);
                holder.tv_snore_second = convertView
                        .findViewById(R.id.tv_snore_second);
                holder.pb_play_progress = convertView
                        .findViewById(R.id.pb_play_progress);
                // A final copy of the holder lets the anonymous listener read the CheckBox tag at
                // event time rather than at creation.
                final ViewHolder holderRef = holder;
                holder.cb_snore_status
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                SnoreListItem snore = (SnoreListItem) holderRef.cb_snore_status
                                        .getTag();
                                // Writes the box state back into the item, so selection survives
                                // scrolling and recycling.
                                snore.setSelected(buttonView.isChecked());
                            }
                        });
                holder.cb_snore_status.setTag(snoreListItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // The tag must be updated before setChecked below. setChecked fires the listener,
                // and with a stale tag it would copy this row's selection into the item the view
                // showed previously.
                holder.cb_snore_status.setTag(snoreListItem);
            }

            mSnoreList.get(position).getItemSnoreSecond();
            holder.tv_snore_time.setText(mSnoreList.get(position)
                    .getItemSnoreTime());
            holder.tv_snore_second.setText(mSnoreList.get(position)
                    .getItemSnoreSecond() + "秒");
            // The bar's maximum is the clip length in seconds, read from the clip file name.
            holder.pb_play_progress.setMax(mSnoreList.get(position)
                    .getItemSnoreSecond());
            holder.cb_snore_status.setChecked(snoreListItem.isSelected());
            return convertView;
        }

    }

    /**
     * initVoiceCheck must run before startCheck because startCheck uses DeviceSerial and
     * SleepSessionManager.getInstance. The manager is initialised only if no earlier instance has
     * done it, so the audio listener and endpoint set by the first activity instance stay in
     * effect for later ones.
     */
    private void initVoiceCheck() {
        // 获取设备的DeviceSerial(任意字符串均可，可使用IMEI)
        DeviceSerial = DeviceUtil.getImei(this);
        registerNorriro();
        BasicCredentials credentials = new BasicCredentials(AccessKeyID,
                AccessKeySecret);
        // The audio listener is given the external cache directory, where it writes today's
        // _tmp.wav and _catch.wav that handler message 1 later reads.
        SleepSessionManager.Context context = new SleepSessionManager.Context.Builder()
                .setEndpoint(URI.create(ServiceUri))
                .setApplicationContext(getApplicationContext())
                .setAnalyticsCredentialsProvider(
                        new BasicCredentialsProvider(credentials))
                .setAudioProcessListener(
                        new OnAudioProcessListener(getExternalCacheDir()
                                .getAbsoluteFile().toString()))
                .setFeedsCredentialsProvider(
                        new BasicCredentialsProvider(credentials)).build();

        if (!SleepSessionManager.isInitialized()) {
            try {
                SleepSessionManager.initialized(context);
            } catch (IllegalStateException e) {
                // If initialisation throws IllegalStateException, recording cannot work here, so
                // the dialog's only button closes the activity.
                CommonUtil
                        .showInfoDialog(
                                this,
                                "本地录音调用失败，无法为您提供此服务，点击确定将关闭本界面",
                                "",
                                "确定",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
            }
        }
    }

    /**
     * 将录音数据写入wav文件的监听
     */
    class OnAudioProcessListener implements AudioProcessListener {

        private String TAG = getClass().getName();
        /**
         * Guards the writer so a frame append in onAudioFrameReached and the header patch and
         * close in onAudioStop do not interleave.
         */
        private final Object lock = new Object();
        /**
         * Counts PCM bytes appended since the last prepare. onAudioStop writes it into both size
         * fields and then resets it to 0.
         */
        private int payloadSize;
        private RandomAccessFile randomAccessWriter;
        private String wavPath;

        public OnAudioProcessListener(String wavPath) {
            this.wavPath = wavPath;
        }

        /**
         * Opens or creates today's _tmp.wav, truncates it, and writes a 44-byte PCM WAV header
         * with both size fields set to 0. RandomAccessFile writes big-endian, so each numeric
         * field is byte-reversed into the little-endian order WAV uses. For 16000 Hz, 16-bit mono,
         * the byte rate is 16000 × 16 × 1 / 8 = 32000 and block align is 2.
         */
        @Override
        public void onAudioPrepare(short nChannels, short bitsPerSample,
                                   int sampleRate) {

            // 录音开始时在缓存目录下创建一个临时的文件
            // yyyy_MM_dd_tmp.wav 整个录音的文件
            // yyyy_MM_dd_catch.wav 整个录音结束的文件
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd:HH-mm-ss");

            formatter.format(new Date());
            try {
                randomAccessWriter = new RandomAccessFile(wavPath + "/" + currDate7Str
                        + "_tmp.wav", "rw");
                LogClass.e("保存文件为:" + wavPath + "/" + currDate7Str
                        + "_tmp.wav");
            } catch (FileNotFoundException fileNotFound) {
                // A null writer makes every later frame and the stop patch skip file work, so a
                // failed open yields no recording for this part.
                randomAccessWriter = null;
                Log.i(TAG, "RandomAccessWriter初始化失败。" + fileNotFound.getMessage());
            }

            if (null != randomAccessWriter) {
                try {
                    randomAccessWriter.setLength(0); // Set file length to 0, to
                    // prevent unexpected
                    // behavior in case the file
                    // already existed
                    randomAccessWriter.writeBytes("RIFF");
                    randomAccessWriter.writeInt(0); // Final file size not known
                    // yet, write 0
                    randomAccessWriter.writeBytes("WAVE");
                    randomAccessWriter.writeBytes("fmt ");
                    randomAccessWriter.writeInt(Integer.reverseBytes(16)); // Sub-chunk
                    // size,
                    // 16 for
                    // PCM
                    randomAccessWriter
                            .writeShort(Short.reverseBytes((short) 1)); // AudioFormat,
                    // 1 for
                    // PCM
                    randomAccessWriter.writeShort(Short.reverseBytes(nChannels));// Number
                    // of
                    // channels,
                    // 1
                    // for
                    // mono,
                    // 2
                    // for
                    // stereo
                    randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate)); // Sample
                    // rate
                    randomAccessWriter
                            .writeInt(Integer.reverseBytes(sampleRate
                                    * bitsPerSample * nChannels / 8)); // Byte
                    // rate,
                    // SampleRate*NumberOfChannels*BitsPerSample/8
                    randomAccessWriter.writeShort(Short
                            .reverseBytes((short) (nChannels * bitsPerSample / 8))); // Block
                    // align,
                    // NumberOfChannels*BitsPerSample/8
                    randomAccessWriter
                            .writeShort(Short.reverseBytes(bitsPerSample)); // Bits
                    // per
                    // sample
                    randomAccessWriter.writeBytes("data");
                    randomAccessWriter.writeInt(0); // Data chunk size not known
                    // yet, write 0
                } catch (IOException ioe) {
                    Log.i(TAG,
                            "RandomAccessWriter写文件头失败" + ioe.getMessage());
                }
            }

        }

        /**
         * Each frame is appended after the header, or after the previous frame, and its length is
         * added to payloadSize, which later becomes the data size.
         */
        @Override
        public void onAudioFrameReached(byte[] audioByte) {
            if (null == randomAccessWriter) {
                return;
            }
            synchronized (lock) {
                try {
                    randomAccessWriter.write(audioByte);
                } catch (IOException ioe) {
                    Log.i(TAG, "RandomAccessWriter写二进制数据异常"
                            + ioe.getMessage());
                }
                payloadSize += audioByte.length;
            }
        }

        /**
         * Completes the WAV file by writing the sizes. The RIFF size is 36 plus the data length:
         * 60 s at 32000 bytes per second gives 1,920,000 data bytes and 1,920,036 for RIFF. The
         * file is then closed and renamed.
         */
        @Override
        public void onAudioStop() {
            // 回填wav文件头中的长度
            if (null != randomAccessWriter) {
                synchronized (lock) {
                    try {
                        randomAccessWriter.seek(4); // Write size to RIFF header
                        randomAccessWriter.writeInt(Integer
                                .reverseBytes(36 + payloadSize));

                        randomAccessWriter.seek(40); // Write size to Subchunk2Size
                        // field
                        randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));

                        randomAccessWriter.close();
                    } catch (IOException ioe) {
                        Log.i(TAG,
                                "RandomAccessWriter回填wav文件头失败"
                                        + ioe.getMessage());
                    }
                }
            }
            payloadSize = 0;
            // 对catch文件删除，再将本次的tmp文件进行转换
            File oldFile = new File(getExternalCacheDir().getAbsolutePath()
                    + "/" + currDate7Str + "_tmp.wav");
            File newFile = new File(getExternalCacheDir().getAbsolutePath()
                    + "/" + currDate7Str + "_catch.wav");
            // Any older catch file is deleted before the rename, so the file handler message 1
            // cuts holds only the part that just ended.
            if (newFile.exists()) {
                newFile.delete();
            }
            if (oldFile.exists()) {
                oldFile.renameTo(newFile);
            }
        }
    }

    /**
     * Back has three outcomes: from the clip list it returns to the recording panel; while
     * recording it asks for confirmation before finish; otherwise it uses the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (rl_voice_show.getVisibility() == View.VISIBLE) {
            rl_voice_show.setVisibility(View.GONE);
            rl_voice_coll.setVisibility(View.VISIBLE);
        } else if (isVoiceStart) {
            CommonUtil.showInfoDialog(this,
                    "当前正在录音，确定要退出声音检测吗？", "", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops an active recording with isUserClick true, so stopCheck neither starts a new part nor
     * leaves messages 3 or 4 pending. It then cancels the animation Timer and stops playback
     * before unbinding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时若正在录音则停止录音
        if (isVoiceStart) {
            isUserClick = true;
            stopCheck();
        }

        if (timer != null) {
            timer.cancel();
        }
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        // Unbinding releases the connection made in onCreate; voiceService is not nulled here,
        // only in onServiceDisconnected.
        unbindService(conn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_voice_menu:
                finish();
                break;
            // Opens the clip list on yesterday. If rb_day6 was not already checked, setChecked
            // also triggers onCheckedChanged, which loads the same folder. The explicit call
            // covers the case where it was already checked and no change event fires.
            case R.id.ib_histroy:
                rl_voice_show.setVisibility(View.VISIBLE);
                rl_voice_coll.setVisibility(View.GONE);
                rb_day6.setChecked(true);
                showDayClips(date6Str);
                break;
            case R.id.rl_voice_open:
                // 开启声音采集
                if (!isVoiceStart) {
                    // History and menu stay disabled for the whole run and are re-enabled only by
                    // the stop branch below.
                    ib_histroy.setEnabled(false);
                    ib_voice_menu.setEnabled(false);
                    // 设置中开始录音不再提示则不弹出对话框
                    // 默认不选中
                    if (!voice_nomind) {
                        LogClass.d("最终的点击情况" + voice_nomind);
                        View pop_remind = View.inflate(this,
                                R.layout.popwindow_voice_remind, null);

                        bt_voice_start = pop_remind
                                .findViewById(R.id.bt_voice_start);
                        cb_not_remind = pop_remind
                                .findViewById(R.id.cb_not_remind);
                        bt_voice_start.setOnClickListener(this);
                        popupWindow = CommonUtil.showPopupWindow(this,
                                pop_remind, false);
                    } else {
                        isVoiceStart = true;
                        isUserClick = true;
                        startCheck();
                        tv_help_desc.setTextColor(Color.parseColor("#33FFFFFF"));
                        iv_help.setEnabled(false);
                        tv_voice_status.setText("结束记录");
                        openCircleAnim();
                        // A start between 00:00 and 02:59 saves yesterday's date under currdata,
                        // so the stop branch selects rb_day6 rather than today. For example, a
                        // start at 01:30 gives hour 1 and saves date6Str.
                        int currhour = Integer.parseInt(CommonUtil
                                .getCurrDate("HH"));
                        LogClass.d("------------------" + currhour);
                        if (currhour == 0 || currhour == 1 || currhour == 2) {
                            SharedPreferencesUtils.saveString(this, "currdata",
                                    date6Str);
                            LogClass.d("--------save----------" + date6Str);
                        } else {
                            // 将当前date保存，则只有在当前天录音的时候点击历史才显示可以进行点击，跨天时不显示
                            // 保存日期到当前7天之内，保证历史切割的文件夹可以正常存在
                            SharedPreferencesUtils.saveString(this, "currdata",
                                    currDate7Str);
                            LogClass.d("--------save----------" + currDate7Str);
                        }
                    }
                } else {
                    // 结束声音采集
                    isVoiceStart = true;
                    // isUserClick true makes stopCheck end the run: no restart, pending messages 3
                    // and 4 removed, isVoiceStart cleared.
                    isUserClick = true;
                    ib_histroy.setEnabled(true);
                    ib_voice_menu.setEnabled(true);
                    stopCheck();
                    tv_voice_status.setText("开始记录");
                    tv_help_desc.setTextColor(Color.parseColor("#80FFFFFF"));
                    iv_help.setEnabled(true);
                    closeCircleAnim();
                    rl_voice_show.setVisibility(View.VISIBLE);
                    rl_voice_coll.setVisibility(View.GONE);
                    // 获取录音时保存的日期，若等于今天则选中第7天
                    // 若不等，则选中第6天
                    String data = SharedPreferencesUtils.getString(this,
                            "currdata", currDate7Str);
                    LogClass.d("data", data + "--" + currDate7Str);
                    if (TextUtils.equals(data, currDate7Str)) {
                        rb_day7.setChecked(true);
                    } else {
                        rb_day6.setChecked(true);
                    }
                    // 显示该日期的记录
                    showDayClips(data);
                }
                break;
            case R.id.iv_help:
                // 跳转到了声音采集的时候的启动帮助界面
                Intent intent = new Intent(this, HelperAcitity.class);
                intent.setFlags(1);
                startActivity(intent);
                break;
            case R.id.iv_voice_back:
                rl_voice_show.setVisibility(View.GONE);
                rl_voice_coll.setVisibility(View.VISIBLE);
                break;
            // Reached only from the reminder popup. A checked box stores voice_nomind both in
            // preferences and in the field, so later starts skip the popup in this and future
            // sessions.
            case R.id.bt_voice_start:
                // 开启监听时
                // checkbox 被选中，则点击开始录音时，不弹窗提示，直接进行录音
                // 不被选中，则按照popwindow弹窗进行录音是否开始
                // checkbox是否选中，未被选中不进行选中时进行保存，选中则进行savevoice_nomind为true，在用户录音手动点击时进行可popuwindow弹窗判断
                if (cb_not_remind.isChecked()) {
                    // 当前的checkBox被进行选中，
                    LogClass.d("cb_not_remind 被选中了");
                    SharedPreferencesUtils.saveBoolean(this, "voice_nomind",
                            true);
                    voice_nomind = true;
                }
                popupWindow.dismiss();
                isVoiceStart = true;
                isUserClick = true;
                startCheck();
                tv_help_desc.setTextColor(Color.parseColor("#33FFFFFF"));
                iv_help.setEnabled(false);
                tv_voice_status.setText("结束记录");
                openCircleAnim();
                // 点击了开始录音之后，保存当前的date，显示当前记录的展示
                SharedPreferencesUtils.saveString(this, "currdata", currDate7Str);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a configuration with no mobile connection and a retry expiry of 0, creates a new
     * session in the session field, and hands it to the service. Three outcomes: MONITORING posts
     * message 3 after 600,000 ms; failure on a user start shows a dialog; failure on an automatic
     * start posts message 4 after 300,000 ms. If voiceService is null, the session is created but
     * not started and nothing is scheduled.
     */
    private void startCheck() {
        try {
            SleepSessionConfiguration configuration;
            configuration = new SleepSessionConfiguration()
                    .setDeviceSerial(DeviceSerial).setEnduserId(EndUserId)
                    .setProductId(ProductId).setUsingMobileConnection(false)
                    .setIsDebugEnabled(MyApplication.Debug).setRetryExpireTime(0L);
            // 创建录音会话
            session = SleepSessionManager.getInstance().createSession(
                    configuration);
            if (voiceService != null) {
                // 启动检测会话
                voiceService.start(session);
                // A segment lasts 10 minutes unless the user stops it sooner. Only a session that
                // reached MONITORING queues the stop message.
                if (session.getStatus() == SleepSession.Status.MONITORING) {
                    // 开始10分钟倒计时关闭采集声音
                    mHandler.sendEmptyMessageDelayed(3, 10 * 60 * 1000);
                } else if (isUserClick) {
                    CommonUtil.showInfoDialog(this, "开启录音失败，请重新开启",
                            null, "确定", null);
                } else {
                    mHandler.sendEmptyMessageDelayed(4, 5 * 60 * 1000);
                }
            }
        } catch (Exception e) {
            if (isUserClick) {
                CommonUtil.showInfoDialog(this, "开启录音失败，请重新开启", null,
                        "确定", null);
            } else {
                mHandler.sendEmptyMessageDelayed(4, 5 * 60 * 1000);
            }
        }
    }

    /**
     * Finishes the current session, records its start as startTime, queries snores for it, then
     * either starts the next part or, for a user stop, ends the run. Any exception is swallowed,
     * so a failure here leaves isVoiceStart and pending messages as they were.
     */
    private void stopCheck() {
        try {
            if (voiceService != null) {
                // 停止检测会话
                voiceService.finish(session);
                // The part just finished is still the session here; the query window and the
                // clip offsets start at the time it started (now, for a part that never started).
                startTime = session.getStartTime() == null ? System.currentTimeMillis() : session.getStartTime().getTime();
                // querySnores builds its URL here from startTime, before any restart replaces the
                // session. The HTTP reply arrives later, and message 1 reads startTime again when
                // it runs.
                querySnores();
                if (!isUserClick) {
                    LogClass.e("现在开始重新录音!!!!!!!!!!!!!!!!!");
                    startCheck();
                } else {
                    isVoiceStart = false;
                    // 用户主动停止，取消定时的停止与重启
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The session from the latest startCheck; each call replaces it, whether or not the start
     * succeeded.
     */
    SleepSession session;

    /**
     * Delegates to the SDK's abort on whichever session startCheck created last.
     */
    public boolean abort() {
        return session.abort();
    }

    /**
     * Requests all snore spans the server recorded for this user between the part's start and now.
     * The reply is parsed on success, and nothing is retried or cut on failure.
     */
    private void querySnores() {
        // 查询本段录音的打鼾数据

        HttpUtils conn = new HttpUtils();
        // gte and lt select snore spans in the half-open window [part start, now).
        String mGetUrl = Url.URL_SHORT_QUERY + "?gte=" + startTime + "&lt=" + System.currentTimeMillis()
                + "&uid=" + EndUserId + "&code=" + code;

        conn.send(HttpRequest.HttpMethod.GET, mGetUrl,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        // handle the response
                        String response = responseInfo.result;
                        // snores is refilled on every response. The cut in the handler reads
                        // whatever snores holds when message 1 fires one second later.
                        snores.clear();
                        // 服务器返回每段打鼾的起止时间
                        try {
                            // Expected shape: status "1", then body.data[i].result.snore[j], each
                            // with start and end in milliseconds. A missing key throws
                            // JSONException, leaving snores partly filled and sending no message
                            // 1.
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (TextUtils.equals("1", status)) {
                                JSONObject body = obj.getJSONObject("body");
                                JSONArray data = body.getJSONArray("data");
                                // 遍历整个服务器端获取到的数据
                                if (data.length() != 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject dataresult = data
                                                .getJSONObject(i);
                                        JSONObject result = dataresult
                                                .getJSONObject("result");
                                        JSONArray snore = result
                                                .getJSONArray("snore");
                                        for (int j = 0; j < snore.length(); j++) {
                                            JSONObject snoreresult = snore
                                                    .getJSONObject(j);
                                            long start = snoreresult
                                                    .getLong("start");
                                            long end = snoreresult
                                                    .getLong("end");
                                            LogClass.e("有睡眠具体数据"
                                                    + start + ":::"
                                                    + end);
                                            snoreBean = new SnoreBean();
                                            snoreBean.setStart(start);
                                            snoreBean.setEnd(end);
                                            snores.add(snoreBean);
                                        }
                                    }
                                    // 按打鼾时间段切割录音
                                    mHandler.sendEmptyMessageDelayed(1, 1000);
                                }
                            } else {
                                // Any status other than "1" shows the server's notice text and
                                // leaves snores empty.
                                String notice = obj.getString("notice");
                                Toast.makeText(CollectvoiceActivity.this,
                                        notice, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A network failure is ignored, so that part's recording is never cut and its
                    // catch file is replaced when the next part stops.
                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {

                    }
                });

    }

    /**
     * Sends user id, code, device id and app version. A status of "1" stores true under isNorriRo
     * in preferences; any other reply or error is only logged. Recording does not wait for this
     * result.
     */
    private void registerNorriro() {
        OkHttpUtils.get().url(Url.URL_REGISTER_NORRIRO)
                .addParams("uid", EndUserId).addParams("code", code)
                .addParams("imei", DeviceUtil.getImei(this))
                .addParams("version", CommonUtil.GetVersion(this)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogClass.e("err", "注册失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (TextUtils.equals("1", status)) {
                                // 注册yongdata成功
                                SharedPreferencesUtils.saveBoolean(
                                        CollectvoiceActivity.this,
                                        "isNorriRo", true);
                                LogClass.e("sucess", "注册成功");
                            } else {
                                LogClass.e("sucess", "注册失败" + response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 开启中心的动画效果
    private void openCircleAnim() {
        // The circle holds 6000 steps and the timer advances one step every 10 ms, so one full
        // turn takes 6000 × 10 ms = 60 seconds.
        cpb_voice_circle.setMaxProgress(10 * 600);
        if (null == timer) {
            timer = new Timer();
        }
        // Runs on the Timer's own thread, which is why the progress setter used here is the
        // non-UI-thread variant.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cpb_voice_circle.setColor("#21E8B5");
                // The modulo and the reset both keep progress within 0 to 5999, so the circle
                // restarts at empty after each turn.
                cpb_voice_circle
                        .setProgressNotInUiThread(progress++ % (10 * 600));
                if (progress == 10 * 600) {
                    progress = 0;
                }
            }
        }, 0, 10);
    }

    // 关闭中心的动画效果
    private void closeCircleAnim() {
        // A cancelled Timer cannot accept new tasks, so it is dropped here and openCircleAnim
        // creates a fresh one.
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so it is dropped here and
            // openCircleAnim creates a new one.
            timer = null;
        }
        cpb_voice_circle.setProgress(0);
        progress = 0;
    }

    /**
     * Each day button maps to one date string; the button is highlighted and its folder listed.
     * rb_day7 uses currDate7Str, today's folder.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_day1:
                changeStatus(rb_day1);
                showDayClips(date1Str);
                break;
            case R.id.rb_day2:
                changeStatus(rb_day2);
                showDayClips(date2Str);
                break;
            case R.id.rb_day3:
                changeStatus(rb_day3);
                showDayClips(date3Str);
                break;
            case R.id.rb_day4:
                changeStatus(rb_day4);
                showDayClips(date4Str);
                break;
            case R.id.rb_day5:
                changeStatus(rb_day5);
                showDayClips(date5Str);
                break;
            case R.id.rb_day6:
                changeStatus(rb_day6);
                showDayClips(date6Str);
                break;
            case R.id.rb_day7:
                changeStatus(rb_day7);
                showDayClips(currDate7Str);
                break;
            default:
                break;
        }
    }

    /**
     * 改变rg_day点击之后的切换的问题
     */
    private void changeStatus(RadioButton rb_day) {
        // All seven buttons are reset to white first so that exactly one, the one passed in, ends
        // up highlighted.
        rb_day1.setTextColor(Color.parseColor("#FFFFFF"));
        rb_day2.setTextColor(Color.parseColor("#FFFFFF"));
        rb_day3.setTextColor(Color.parseColor("#FFFFFF"));
        rb_day4.setTextColor(Color.parseColor("#FFFFFF"));
        rb_day5.setTextColor(Color.parseColor("#FFFFFF"));
        rb_day6.setTextColor(Color.parseColor("#FFFFFF"));
        rb_day7.setTextColor(Color.parseColor("#FFFFFF"));
        rb_day.setChecked(true);
        rb_day.setTextColor(Color.parseColor("#21E8B5"));
    }

    /**
     * Lists one day's clip folder into itemList. A missing folder means no recording that day; an
     * empty folder means recording without a kept snore. Each file name gives a start time from
     * its first 13 characters and a length between the first and last underscore, and the lengths
     * are summed into the total.
     */
    private void showDayClips(String dayDir) {
        LogClass.e("收到的文件夹为"
                + getExternalFilesDir(null)
                .getAbsolutePath() + "/" + dayDir);
        File dir = new File(getExternalFilesDir(null)
                .getAbsolutePath() + "/" + dayDir);
        // The list is emptied up front, so no branch below can leave another day's rows in it.
        itemList.clear();
        if (dir.exists()) {
            // 判断当前打呼之后状态
            tv_snore_state.setText("今晚睡姿很棒，没有打鼾");
            ll_no_content.setVisibility(View.GONE);
            rl_sleep_desc.setVisibility(View.VISIBLE);
            File[] files = dir.listFiles();
            if (files.length == 0) {
                ll_no_content.setVisibility(View.VISIBLE);
                rl_sleep_desc.setVisibility(View.GONE);
                tv_snore_time_sum.setText("");
            } else {
                int snoreNumTime = 0;
                for (File file : files) {
                    SnoreListItem snoreListItem = new SnoreListItem();
                    String fileName = file.getName();
                    // Assumes a 13-digit millisecond prefix, as written by the cut in handler
                    // message 1; a name shorter than 13 characters throws here.
                    String timestamp = fileName.substring(0, 13);
                    // 第一个“_”的位置
                    int index = fileName.indexOf("_");
                    // 最后一个“_”的位置，两者之间为时长
                    int lastIndex = fileName.lastIndexOf("_");
                    // Formats the clip start as hour and minute in the device's default time zone.
                    String itemSnoreTime = new SimpleDateFormat("HH:mm")
                            .format(new Date(Long.parseLong(timestamp)));
                    snoreListItem.setItemSnoreTime(itemSnoreTime);
                    snoreListItem.setItemSnoreSecond(Integer
                            .parseInt(fileName.substring(index + 1, lastIndex)));
                    snoreListItem.setWavPath(file.getAbsolutePath().toString());
                    // 总时长
                    snoreNumTime += Integer.parseInt(fileName.substring(
                            index + 1, lastIndex));
                    LogClass.e("咳嗽的具体时间:" + itemSnoreTime
                            + "   声音的时间长短"
                            + Integer.parseInt(fileName.substring(index + 1,
                            lastIndex)));
                    itemList.add(snoreListItem);
                }
                // Seconds are split into minutes and remainder: clips of 12 and 75 seconds total
                // 87, shown as 1分钟27秒.
                tv_snore_time_sum.setText("打鼾时长：" + snoreNumTime / 60 + "分钟"
                        + snoreNumTime % 60 + "秒");
                // 刷新列表
                if (null != snoreListAdapter) {
                    snoreListAdapter.notifyDataSetChanged();
                }
            }
        } else {
            tv_snore_state.setText("今晚没有采集声音");
            ll_no_content.setVisibility(View.VISIBLE);
            rl_sleep_desc.setVisibility(View.GONE);
        }
        // Switching days stops any clip still playing from the previous day.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }
        // getChildAt indexes only the rows currently attached to the ListView; positions without
        // an attached view return null and are skipped.
        for (int i = 0; i < snoreListAdapter.getCount(); i++) {
            View itemView = lv_snore_list.getChildAt(i);
            if (itemView != null) {
                CheckBox cb_snore_status = itemView
                        .findViewById(R.id.cb_snore_status);
                cb_snore_status.setChecked(false);
            }
        }
    }

    /**
     * 对当前条目的声音进行播放
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,
                            long id) {
        // 进行cb_status的选中状态
        for (int i = 0; i < snoreListAdapter.getCount(); i++) {
            // The tapped row's box is checked through the clicked view itself; every other
            // attached row is unchecked.
            if (position == i) {
                CheckBox cb_snore_status = view
                        .findViewById(R.id.cb_snore_status);
                cb_snore_status.setChecked(true);
            } else {
                View itemView = lv_snore_list.getChildAt(i);
                if (itemView != null) {
                    CheckBox cb_snore_status = itemView
                            .findViewById(R.id.cb_snore_status);
                    cb_snore_status.setChecked(false);
                }
                // 将选中状态置为false，防止上下滑动时的选中状态的混乱显示
                SnoreListItem item = (SnoreListItem) snoreListAdapter
                        .getItem(i);
                item.setSelected(false);
            }
        }

        // The previous player is stopped and released before a new one is created, so only one
        // clip plays at a time.
        if (null != player) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        LogClass.d("item为:" + position);
        String wavPath = itemList.get(position).getWavPath();
        LogClass.e("最终链接为:  " + "file://" + wavPath);
        // MediaPlayer.create prepares the player synchronously from a file URI built from the
        // clip's absolute path.
        player = MediaPlayer.create(this, Uri.parse("file://" + wavPath));
        player.start();
        // On completion, the box in the clicked row view is unchecked, marking that the clip has
        // finished.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogClass.d("播放结束了");
                CheckBox cb_snore_status = view
                        .findViewById(R.id.cb_snore_status);
                cb_snore_status.setChecked(false);
            }
        });

    }

    /**
     * Caches the four row views so getView finds them without findViewById on recycled rows.
     */
    class ViewHolder {
        CheckBox cb_snore_status;
        TextView tv_snore_time;
        TextView tv_snore_second;
        ProgressBar pb_play_progress;
    }

    /**
     * Returns the date diff days from today as yyyy_MM_dd, zero-padded to ten characters. Folder
     * names, the length check in clearSplitFile and the substring(8) day labels all rely on this
     * format.
     */
    public String getLastDate(int diff) {
        String mdate, mmonth, mday;
        int year, month, day;
        Calendar cd = Calendar.getInstance();// 定义日期实例
        // Calendar.add rolls the month and year over, so diff -1 on the first of a month gives the
        // last day of the previous month.
        cd.add(Calendar.DATE, diff);
        year = cd.get(Calendar.YEAR);
        month = cd.get(Calendar.MONTH) + 1;// 获取month，必须加一不然会差一个月
        day = cd.get(Calendar.DATE);
        if (month >= 10) {
            mmonth = month + "";
        } else {
            mmonth = "0" + month;
        }
        if (day >= 10) {
            mday = day + "";
        } else {
            mday = "0" + day;
        }
        // 拼接为yyyy_MM_dd格式的日期
        mdate = year + "_" + mmonth + "_" + mday;
        return mdate;
    }
}
