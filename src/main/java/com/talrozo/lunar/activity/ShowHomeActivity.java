/*
 * Home screen with a sliding side menu and a WebView that shows a sleep-info page built from the
 * stored uid, did and code. Menu list items and the icons in the menu each start another activity,
 * and the sync button checks Bluetooth before starting SyncSleepActivity, either directly or from
 * onActivityResult after an enable request. The isOpen flag is shared by onClick, the list's item
 * listener and onBackPressed to track the menu state. onResume refreshes the user name and a
 * round-cropped user picture from preferences each time the screen returns.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.MyBitmapUtil;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowHomeActivity extends FragmentActivity implements View.OnClickListener {
    private SlidingMenu mMenu;
    private AlertDialog.Builder build;
    private ListView lv_function;
    private WebView webV;
    private TextView txt_Sync;
    private ProgressDialog progressDialog;
    private TextView tv_lunar_icon;
    private TextView tv_userName;
    private ImageView iv_userIcon;
    private ImageView iv_solarIcon;
    private ImageView iv_lunarIcon;
    /**
     * One shared Intent field reused by every navigation branch, including onActivityResult.
     */
    private Intent intent;
    /**
     * True means the menu is treated as closed, so the next tap on the menu button opens it; it
     * starts true because the menu starts closed.
     */
    private boolean isOpen = true;
    private BluetoothAdapter mBluetoothAdapter;//查看手机蓝牙的功能
    private static final int REQUEST_ENABLE_BT = 1;//申请打开蓝牙的请求码
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity ActivityShowHome;
    private String picturePath;
    private RelativeLayout img_openMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showhome);
        UmengUpdateAgent.update(this);
        ActivityShowHome = ShowHomeActivity.this;
        mMenu = findViewById(R.id.id_menu);
        initUI();
        initMenu();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth, which the sync branch of onClick
        // checks.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to the literal "UserName" when no name is stored.
        String username = SharedPreferencesUtils.getString(this, "username", "UserName");
        tv_userName.setText(username);
        setUserIcon();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initMenu() {
        iv_userIcon = findViewById(R.id.iv_userIcon);
        tv_userName = findViewById(R.id.tv_userName);
        tv_lunar_icon = findViewById(R.id.tv_lunar_icon);
        iv_solarIcon = findViewById(R.id.iv_solarIcon);
        iv_lunarIcon = findViewById(R.id.iv_lunarIcon);
        lv_function = findViewById(R.id.lv_function);
        iv_userIcon.setOnClickListener(this);
        iv_solarIcon.setOnClickListener(this);
        iv_lunarIcon.setOnClickListener(this);
        tv_lunar_icon.setText("Lunar&1kg");
        // A missing gender reads as 0 and shows the women icon; any other value shows the men
        // icon.
        int gender = SharedPreferencesUtils.getInt(this, "gender", 0);
        if (gender == 0) {
            iv_userIcon.setBackgroundResource(R.drawable.iphone_women_slid);
        } else {
            iv_userIcon.setBackgroundResource(R.drawable.iphone_man_slid);
        }

        // Each map holds a drawable id as a string plus a label; SimpleAdapter binds "icon" to
        // img1_menu and "message" to text2_menu, resolving the numeric string as an image
        // resource.
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("icon", R.drawable.simple_card + "");//图片
        map.put("message", "情景卡片");//消息
        data.add(map);

        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("icon", R.drawable.alarm + "");//图片
        map1.put("message", "闹钟");//消息
        data.add(map1);

        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("icon", R.drawable.sleep_health + "");//图片
        map2.put("message", "睡眠健康");//消息
        data.add(map2);

        HashMap<String, String> map3 = new HashMap<String, String>();
        map3.put("icon", R.drawable.map + "");//图片
        map3.put("message", "设置管理");//消息
        data.add(map3);

        HashMap<String, String> map4 = new HashMap<String, String>();
        map4.put("icon", R.drawable.snore_record + "");//图片
        map4.put("message", "鼾声录音");//消息
        data.add(map4);

        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.menu_listview_item, new String[]{"icon", "message"},
                new int[]{R.id.img1_menu, R.id.text2_menu});
        lv_function.setAdapter(adapter);
        lv_function.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions follow the order the maps were added above.
                switch (position) {
                    case 0:
                        //情景卡片
                        MobclickAgent.onEvent(ShowHomeActivity.this, "SidebarCardButton");
                        intent = new Intent(ShowHomeActivity.this, SceneCardActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.in_from_left);
                        break;
                    case 1:
                        //跳转闹钟
                        MobclickAgent.onEvent(ShowHomeActivity.this, "SidebarAlarmClock");
                        intent = new Intent(ShowHomeActivity.this, AlarmActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.in_from_left);
                        break;
                    case 2:
                        //睡眠健康
                        MobclickAgent.onEvent(ShowHomeActivity.this, "SidebarSleepHealth");
                        // This item only closes the menu and resets isOpen, so the next button tap
                        // opens it again.
                        mMenu.closeMenu();
                        isOpen = true;
                        break;
                    case 3:

                        intent = new Intent(ShowHomeActivity.this, SettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.in_from_left);
                        break;
                    case 4:
                        intent = new Intent(ShowHomeActivity.this,
                                CollectvoiceActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.in_from_left);
                        break;
                    case 5:
                        intent = new Intent(ShowHomeActivity.this,
                                NewAddActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void initUI() {

        build = new AlertDialog.Builder(this);
        img_openMenu = findViewById(R.id.img_openMenu);
        img_openMenu.setOnClickListener(this);
        txt_Sync = findViewById(R.id.txt_sync2);
        txt_Sync.setOnClickListener(this);
        webV = findViewById(R.id.WebV);
        // A zero colour is fully transparent, letting the layout behind show through the page.
        webV.setBackgroundColor(0);
        webV.setWebViewClient(new MyWebViewClient());
        webV.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = webV.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSettings.setJavaScriptEnabled(true);

        // Missing values default to "0" here, unlike the empty-string defaults used elsewhere in
        // the app.
        String uid = SharedPreferencesUtils.getString(this, "uid", "0");
        String did = SharedPreferencesUtils.getString(this, "did", "0");
        String code = SharedPreferencesUtils.getString(this, "code", "0");
        String url = "http://test.vendor.example/lamp_h5/sleepinfo/v2/info.html?uid=" + uid + "&did=" + did + "&code=" + code + "&version=1.1.3";
        // An int result of 0 means no network; the page is then never loaded, so the progress
        // dialog never appears.
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            webV.loadUrl(url);
        }
    }

    // 当激活或隐藏SlidingMenu的时候，会调用的方法
    public void toggleMenu(View view) {
        mMenu.toggle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_openMenu:
                // Uses isOpen rather than asking the menu, so the flag must be kept in step with
                // every open or close.
                if (isOpen == true) {
                    mMenu.openMenu();
                } else {
                    mMenu.closeMenu();
                }
                isOpen = !isOpen;
                MobclickAgent.onEvent(ShowHomeActivity.this, "SidebarButton");
                break;
            case R.id.txt_sync2:
                // A null adapter means the phone has no Bluetooth.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, "手机不支持蓝牙", Toast.LENGTH_SHORT).show();
                } else if (!mBluetoothAdapter.isEnabled()) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        // The enable request is asynchronous; the user's answer arrives in
                        // onActivityResult, which starts the sync screen.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        if (mBluetoothAdapter.isEnabled()) {
                            intent = new Intent(ShowHomeActivity.this,
                                    SyncSleepActivity.class);
                            // The raw value 4 is passed through the flags field for the sync
                            // screen to read as a number.
                            intent.setFlags(4);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.in_from_left);
                        }

                    }

                } else {
                    intent = new Intent(ShowHomeActivity.this,
                            SyncSleepActivity.class);
                    intent.setFlags(4);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.in_from_left);
                }

                break;

            case R.id.iv_lunarIcon:
                intent = new Intent(ShowHomeActivity.this, ChooseLunarActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_userIcon:
                MobclickAgent.onEvent(ShowHomeActivity.this, "SidebarFaceButton");
                intent = new Intent(this, UserMessageActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_solarIcon:
                String device_id = SharedPreferencesUtils.getString(
                        ShowHomeActivity.this, "device_id", "");
                LogClass.d(device_id + "服务端返回的");
                // With no device_id stored the user is sent to Wi-Fi configuration; otherwise to
                // the device screen.
                if (TextUtils.isEmpty(device_id)) {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    Intent intent;
                    intent = new Intent(ShowHomeActivity.this,
                            WIFIConfigActivity.class);
                    startActivity(intent);
                } else {
                    LogClass.d(device_id + "!!!");
                    intent = new Intent(this, SolarAliveActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.in_from_left);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the menu is closed, back asks for confirmation; the negative button finishes the
        // activity and the positive one only dismisses the dialog. The same builder is reused, so
        // its message and buttons are set again on each press.
        if (isOpen == true) {
            build.setMessage("真的要退出吗？")
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        } else {
            // With the menu open, back closes it and flips isOpen back to true.
            mMenu.closeMenu();
            isOpen = !isOpen;
        }
    }

    /**
     * Changes the icon only when a path is stored, the file exists and a thumbnail decodes;
     * otherwise the gender background set in initMenu stays visible.
     */
    private void setUserIcon() {
        picturePath = SharedPreferencesUtils.getString(this, "picturePath", "");
        if (!TextUtils.isEmpty(picturePath)) {
            File file = new File(picturePath);
            if (file.exists()) {
                Bitmap bit = MyBitmapUtil.createImageThumbnail(picturePath);
                if (bit != null) {
                    Bitmap bitmap = toRoundBitmap(bit);
                    iv_userIcon.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Crops the centre square of side min(width, height) and masks it to a circle. For a 200x100
     * bitmap, roundPx is 50 and clip is 50, so src is (50,0,150,100) drawn into a 100x100 output
     * at (0,0,100,100). Integer division rounds down: 201x100 gives clip 50 and src
     * (50,0,151,100), which is scaled into the 100-wide target.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            // Both sides are set to the square's side, so the output bitmap below is square.
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // ARGB_8888 keeps an alpha channel, needed for the transparent corners.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0);   //边框宽度(可以原来的基础上缩小)
        // A rounded rect whose radius is half its side is a circle; this white shape is the mask.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was painted, leaving the rest
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Shows a progress dialog while a page loads and blocks the WebView until loading finishes.
     */
    class MyWebViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The null check keeps one dialog across repeated page-start calls; the view is
            // disabled until onPageFinished enables it again.
            if (progressDialog == null) {
                // 限制在一个页面中dialog显示的和次数！如果在创建一个页面时显示效果是对的，一个页面中显示了多次，说明这里需要加限制
                progressDialog = new ProgressDialog(ShowHomeActivity.this);
                progressDialog.setMessage("拼命加载数据中..");
                progressDialog.show();
                webV.setEnabled(false);
                webV.setBackgroundColor(0);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Setting the field back to null lets the next page start create a new dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                webV.setEnabled(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true marks the URL as
            // handled here.
            view.loadUrl(url);// 在本webView中打开该链接
            return true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts the sync screen for any result except a Bluetooth-enable request the user
        // cancelled; super is called only in this branch.
        if (requestCode != REQUEST_ENABLE_BT || resultCode != Activity.RESULT_CANCELED) {
            intent = new Intent(ShowHomeActivity.this, SyncSleepActivity.class);
            intent.setFlags(4);
            startActivity(intent);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
