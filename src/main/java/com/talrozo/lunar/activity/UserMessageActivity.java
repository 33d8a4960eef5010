/*
 * Lets the signed-in user view and edit their profile: name, gender, birthday, weight and avatar.
 * It also offers links to the sleep-target and change-password screens and a logout action. init
 * reads the stored values from SharedPreferences into the views and into the picker fields. The
 * weight and birthday popups then update those fields and labels live, and saveProfile posts them,
 * writing them back to preferences only when the server answers with status 1. An avatar is picked
 * from the gallery, cut to a circle for display and uploaded at once, separately from saving the
 * profile.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.talrozo.lunar.R;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.MyBitmapUtil;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.RulerView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable row here, plus the gallery button inside the avatar popup,
 * because each of them registers this activity as its listener.
 */
public class UserMessageActivity extends Activity implements View.OnClickListener {
    private EditText et_setUserName;
    private RadioButton rb_gril; // 0女，1男
    private RadioButton rb_boy; // 0女，1男
    /**
     * Kept in step with the radio group by the listener set in init, and sent as-is in
     * saveProfile.
     */
    private int gender;
    private String birthday;
    private TextView tv_setBirthday; // 出生日期控件
    private String weight;
    private ImageView img_UserMessageBack;
    private ImageView img_setUserIcon;
    private TextView txt_Save;
    private TextView txt_getPhoto;
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private String picturePath;
    private HttpUtils utils;
    /**
     * Full-size bitmap decoded from the last gallery pick; uploadHead encodes this field, so it
     * must be set before that call.
     */
    private Bitmap bit;
    private RelativeLayout rl_set_sleep_time; // 入睡时间控件
    private RelativeLayout rl_change_psw; // 修改密码控件
    private RadioGroup rg;
    private Button bt_exit;
    private TextView tv_set_weight; // 用户体重
    private RelativeLayout rl_weight_change; // 用户体重修改
    private RelativeLayout rl_birthday_change; // 生日修改

    // 日期选择器
    private int mYear;
    private int mMonthOfYear;
    private int mDayofMonth;

    // 引用数字选择器
    private int mWeightTens;
    private int mWeightUnits;
    /**
     * Reused by every navigation branch; each branch overwrites it before use.
     */
    private Intent intent;
    private String newName;
    private String newBirthday;

    /**
     * Read once when the activity object is constructed, before onCreate runs; the logout and
     * profile-save requests use these copies, while uploadHead reads its own values with an
     * empty-string default.
     */
    String uid = SharedPreferencesUtils.getString(this, "uid", "0");
    String code = SharedPreferencesUtils.getString(this, "code", "0");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, which looks up every view by id in this layout.
        setContentView(R.layout.activity_user_message);
        init();
    }

    // 统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    // 统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        birthday = SharedPreferencesUtils.getString(this, "birthday", "1990年1月1日");
        String username = SharedPreferencesUtils.getString(this, "username",
                "username");

        weight = SharedPreferencesUtils.getString(this, "weight", "50KG");

        gender = SharedPreferencesUtils.getInt(this, "gender", 0);
        picturePath = SharedPreferencesUtils.getString(this, "picturePath", "");

        utils = new HttpUtils();

        bt_exit = findViewById(R.id.bt_exit); // 退出按钮
        tv_set_weight = findViewById(R.id.tv_set_weight); // 体重
        rl_weight_change = findViewById(R.id.rl_weight_change); // 体重选择器
        rl_birthday_change = findViewById(R.id.rl_birthday_change); // 生日选择器

        tv_setBirthday = findViewById(R.id.tv_setBirthday);
        et_setUserName = findViewById(R.id.et_setUserName);
        rb_boy = findViewById(R.id.rb_boy);
        rb_gril = findViewById(R.id.rb_gril);
        img_UserMessageBack = findViewById(R.id.imageView_UserBack);
        img_setUserIcon = findViewById(R.id.img_setUserIcon);
        txt_Save = findViewById(R.id.txt_save);
        rl_set_sleep_time = findViewById(R.id.rl_set_sleep_time);
        rl_change_psw = findViewById(R.id.rl_change_psw); // 修改密码界面按钮

        // 点击事件
        img_UserMessageBack.setOnClickListener(this);
        img_setUserIcon.setOnClickListener(this);
        txt_Save.setOnClickListener(this);
        rl_set_sleep_time.setOnClickListener(this);
        rl_change_psw.setOnClickListener(this);
        rl_birthday_change.setOnClickListener(this);
        rl_weight_change.setOnClickListener(this);
        bt_exit.setOnClickListener(this);


        // 设置体重
        if (TextUtils.isEmpty(weight)) {
            weight = "50KG";
        }
        // 把体重（KG 前的数）拆分为十位以上和个位数，与尺子的拆法相同
        int w = Integer.parseInt(weight.replaceAll("\\D.*", ""));
        // Tens keep everything above the units digit, so "105KG" gives w = 105, mWeightTens = 100
        // and mWeightUnits = 5. A stored value that does not start with a digit leaves an empty
        // string, and parseInt then throws.
        mWeightTens = w / 10 * 10;
        mWeightUnits = w % 10;

        // 设置生日
        LogClass.d("birthday", birthday);
        int indexYear = birthday.indexOf("年");
        int indexMonth = birthday.indexOf("月");
        int indexDay = birthday.indexOf("日");
        // With the default "1990年1月1日" the marker indexes are 4, 6 and 8, which gives year 1990,
        // month 0 and day 1. The month is stored zero-based to match DatePicker.
        mYear = Integer.parseInt(birthday.substring(0, indexYear));
        mMonthOfYear = Integer.parseInt(birthday.substring(indexYear + 1, indexMonth)) - 1;
        mDayofMonth = Integer.parseInt(birthday.substring(indexMonth + 1, indexDay));
        LogClass.d("birthday ", mYear + "年" + mMonthOfYear + "月" + mDayofMonth + "日");

        tv_set_weight.setText(weight);
        tv_setBirthday.setText(birthday);
        et_setUserName.setText(username);
        // Any stored value other than 0 is treated as male, for both the radio button and the
        // placeholder avatar.
        if (gender == 0) {
            rb_gril.setChecked(true);
            img_setUserIcon.setBackgroundResource(R.drawable.iphone_women_center);
        } else {
            rb_boy.setChecked(true);
            img_setUserIcon.setBackgroundResource(R.drawable.iphone_man_center);
        }

        // The placeholder background set above stays behind the image; setUserIcon only lays a
        // picture over it when the file can still be read.
        if (picturePath != null && !picturePath.equals("")) {
            setUserIcon();
        }

        rg = findViewById(R.id.rg_SetGender);

        // Only the two known ids change gender, and the radio buttons are already checked above,
        // so the value loaded from preferences holds until the user picks the other one.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_boy:
                        gender = 1; // 男
                        break;
                    case R.id.rb_gril:
                        gender = 0; // 女
                        break;
                    default:
                        break;
                }
            }
        });


    }

    // 点击事件
    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.imageView_UserBack:
                finish();
                break;
            case R.id.txt_save:
                saveProfile();
                break;
            case R.id.img_setUserIcon:
                changeUserIcon();
                break;
            case R.id.rl_birthday_change: // 换生日的方法
                changeBirthday();

                break;
            case R.id.rl_weight_change: // 换体重的方法
                changeWeight();
                break;
            case R.id.rl_set_sleep_time:
                intent = new Intent(this, TargetActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.in_from_left);
                break;

            case R.id.rl_change_psw:
                intent = new Intent(this, UpdatePwdActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.in_from_left);
                break;

            case R.id.bt_exit:
                // 退出提示框
                confirmLogout();
                break;

            // This id belongs to the view inside the avatar popup. It reaches this switch because
            // changeUserIcon registers this activity as that view's listener.
            case R.id.getPhoto:
                // Opens the system gallery; the chosen image comes back through onActivityResult
                // under RESULT_LOAD_IMAGE.
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
                break;
        }
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this).setMessage("确定要退出登录？").setNegativeButton("退出", new
                DialogInterface.OnClickListener() {// 添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                        // uid and code travel in the query string. Any HTTP success counts as
                        // logged out, whatever the body says.
                        utils.send(HttpRequest.HttpMethod.GET, Url.URL_UNLOGIN + "?uid=" + uid + "&code=" + code, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                intent = new Intent(UserMessageActivity.this, LoginActivity.class);
                                // isLogin is cleared before the login screen opens, and this
                                // activity finishes so Back does not return to it.
                                SharedPreferencesUtils.saveBoolean(UserMessageActivity.this, "isLogin", false);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                Toast.makeText(UserMessageActivity.this, "退出失败，请重新退出", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).setPositiveButton(
                "不退出", new DialogInterface.OnClickListener() {// 添加返回按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * 体重修改
     */
    private void changeWeight() {
        // Builds a bottom popup with a ruler. Every move of the ruler rewrites both the popup
        // label and the profile label and stores the new split in the weight fields. Closing the
        // popup keeps those values, but nothing reaches preferences until saveProfile succeeds.
        View change_wei_view = LayoutInflater.from(this).inflate(R.layout.popwindow_change_wei, null);
        final RulerView rv_pop_ruler = change_wei_view.findViewById(R.id.rv_pop_ruler);
        final TextView tv_pop_weight = change_wei_view.findViewById(R.id.tv_pop_weight);
        rv_pop_ruler.setStartValue(5);
        rv_pop_ruler.setEndValue(150);
        rv_pop_ruler.setPartitionWidthInDP(41);
        rv_pop_ruler.setPartitionValue(5);
        rv_pop_ruler.setSmallPartitionCount(5);
        rv_pop_ruler.setValue(50);
        // Takes the number before "KG" as the ruler's starting mark, so "50KG" starts the ruler at
        // 50 and "105KG" at 105.
        rv_pop_ruler.setOriginValue(Integer.parseInt(weight.replaceAll("\\D.*", "")));
        rv_pop_ruler.setValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(int tens, int units) {
                // tens + units is added as ints before the string is joined, so tens 60 and units
                // 3 give "63KG", not "603KG".
                tv_pop_weight.setText(tens + units + "KG");
                tv_set_weight.setText(tens + units + "KG");
                mWeightTens = tens;
                mWeightUnits = units;
            }
        });

        PopupWindow wei_popu = new PopupWindow(change_wei_view, ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable together with setOutsideTouchable lets a tap outside the
        // popup dismiss it.
        wei_popu.setBackgroundDrawable(new BitmapDrawable());
        wei_popu.setOutsideTouchable(true);
        wei_popu.showAtLocation(change_wei_view
                , Gravity.BOTTOM, 0, 0);
    }

    /**
     * 生日修改
     */
    private void changeBirthday() {
        View change_bir_view = LayoutInflater.from(this).inflate(R.layout.popwindow_change_bir, null);

        final DatePicker dp_pop_setbirthday = change_bir_view.findViewById(R.id.dp_pop_setbirthday);

        // The picker always opens at 1 January 1990, not at the stored birthday held in mYear,
        // mMonthOfYear and mDayofMonth.
        dp_pop_setbirthday.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so the label adds one; the fields below keep
                // the zero-based month.
                tv_setBirthday.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                mYear = year;
                mMonthOfYear = monthOfYear;
                mDayofMonth = dayOfMonth;
            }
        });


        PopupWindow bir_popu = new PopupWindow(change_bir_view
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bir_popu.setBackgroundDrawable(new BitmapDrawable());
        bir_popu.setOutsideTouchable(true);
        bir_popu.showAtLocation(change_bir_view
                , Gravity.BOTTOM, 0, 0);

    }

    /**
     * 上传头像图片
     */
    private void uploadHead() {
        // Encodes the picked bitmap as lossless PNG, Base64-encodes it, and posts it with the
        // user's uid and code. The outcome is only logged, and no preference changes here.
        utils = new HttpUtils();
        LogUtils.i(bit.getByteCount() + "bitmap大小");
        // Base64.DEFAULT inserts line breaks into the encoded text.
        String basehead = Base64.encodeToString(Bitmap2Bytes(bit), Base64.DEFAULT);
        // 上传图片
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("uid", SharedPreferencesUtils.getString(
                getApplicationContext(), "uid", ""));
        param.addQueryStringParameter("code", SharedPreferencesUtils.getString(
                getApplicationContext(), "code", ""));
        param.addQueryStringParameter("headportrait", basehead);
        utils.send(HttpRequest.HttpMethod.POST, Url.URL_UP_HEAD, param,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtils.i("上传数据失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtils.i("获取到的最终信息：\t" + arg0);
                    }
                });
    }

    // 把bitmap转换为二进制数组
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图库
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            // Resolves the picked content URI to a file path through the MediaStore DATA column,
            // then decodes that file.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor == null) { // 不是本机媒体库里的图片：头像不变
                return;
            }
            // The path ends up null when there is no first row or no DATA column; decodeFile(null)
            // then yields null and the guard below returns.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String path = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();
            bit = BitmapFactory.decodeFile(path);
            if (bit == null) { // 没有文件路径或读不出图片：头像不变
                return;
            }
            // Only the in-memory path changes here; it reaches preferences when saveProfile
            // succeeds.
            picturePath = path;
            Bitmap bitmap = UserMessageActivity.toRoundBitmap(bit); //转换为圆形bitmap
            img_setUserIcon.setImageBitmap(bitmap);
            // Uploads at once, so the server can hold the new avatar even if the profile is never
            // saved.
            uploadHead();
        }
    }

    /**
     * 通过缩放的方法来创建bitmap，避免oom
     */
    private void setUserIcon() {
        Bitmap bit;
        // Reloads the stored path and replaces the field, so the icon always reflects the saved
        // picture, not an unsaved pick.
        picturePath = SharedPreferencesUtils.getString(this, "picturePath", "");
        if (!TextUtils.isEmpty(picturePath)) {
            // A scaled thumbnail is used here, whereas onActivityResult decodes the full image.
            bit = MyBitmapUtil.createImageThumbnail(picturePath);
            if (bit != null) { // 图片已被删除时不显示
                Bitmap bitmap = toRoundBitmap(bit); // 转换为圆形bitmap
                img_setUserIcon.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 保存用户设置的个人信息
     */
    private void saveProfile() {
        // 获得修改后的信息

        newName = et_setUserName.getText().toString().trim();
        newBirthday = tv_setBirthday.getText().toString().trim();
        // A result of 0 from the network check is treated as offline, and nothing is sent.
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            Toast.makeText(this, "网络不可用！", Toast.LENGTH_SHORT).show();
        } else {
            // The name is sent trimmed, and an empty name is not rejected here. The birthday is
            // taken from the label text and the weight is rebuilt from the two fields.
            OkHttpUtils.post().url(Url.URL_UPDATE_PROFILE).addParams("uid", uid)
                    .addParams("code", code).addParams("username", newName)
                    .addParams("gender", gender + "")
                    .addParams("birthday", newBirthday)
                    .addParams("weight", mWeightTens + mWeightUnits + "KG").build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only status 1 counts as success; any other status shows the
                                // server's notice and keeps the screen open.
                                int status = object.getInt("status");
                                String notice = object.getString("notice");
                                if (status == 1) {
                                    // 保存数据
                                    SharedPreferencesUtils.saveString(UserMessageActivity.this,
                                            "username", newName);
                                    SharedPreferencesUtils.saveInt(UserMessageActivity.this, "gender", gender);
                                    SharedPreferencesUtils.saveString(UserMessageActivity.this, "birthday", newBirthday);
                                    SharedPreferencesUtils.saveString(UserMessageActivity.this, "picturePath", picturePath);
                                    SharedPreferencesUtils.saveString(UserMessageActivity.this, "weight", mWeightTens + mWeightUnits + "KG");
                                    // This second write to "birthday" replaces the label text
                                    // saved above with a date rebuilt from the picker fields, with
                                    // the month converted back to one-based.
                                    SharedPreferencesUtils.saveString(UserMessageActivity.this, "birthday", mYear + "年" + (mMonthOfYear + 1) +
                                            "月" + mDayofMonth + "日");
                                    finish();
                                } else {
                                    Toast.makeText(UserMessageActivity.this, notice, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A response that is not the expected JSON is only logged, so the
                                // user sees no message and the screen stays open.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            Toast.makeText(UserMessageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }

    /**
     * 点击修改头像按钮
     */
    private void changeUserIcon() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_usericon, null);
        // The popup's button reports to this activity's onClick, which handles the getPhoto id.
        txt_getPhoto = contentView.findViewById(R.id.getPhoto);
        txt_getPhoto.setOnClickListener(this);

        PopupWindow popupwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupwindow.setTouchable(true);
        // Returning false lets the popup handle its own touches, so a tap outside can still
        // dismiss it.
        popupwindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        popupwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot22x));
        popupwindow.showAtLocation(img_setUserIcon, Gravity.BOTTOM, 0, 0);
        popupwindow.showAsDropDown(img_setUserIcon);
    }

    /**
     * 把bitmap处理成圆形的bitmap
     *
     * @param bitmap 原图
     * @return 圆形bitmap
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap output;

        // Crops a square from the source, draws an opaque white circle filling the output, then
        // draws the crop with SRC_IN so only pixels inside the circle stay.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;

        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // For portrait or square images the square is taken from the top edge (rows 0 to width),
        // not the vertical centre.
        if (width <= height) {
            // width / 2 is integer division, so an odd side such as 201 gives a radius of 100.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;

        } else {
            roundPx = height / 2;
            // The horizontal crop is centred. For 300x200, clip = 50, src is (50,0)-(250,200) and
            // the output is 200x200 with radius 100. For 301x200, integer division gives clip 50,
            // so a 201-pixel-wide strip is scaled into 200.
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

        // ARGB_8888 keeps an alpha channel, so the corners outside the circle can stay
        // transparent.
        output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Starts from fully transparent pixels, which is what remains outside the circle.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0);
        // With both radii equal to half the side, the rounded rectangle is a full circle that acts
        // as the mask.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle already drew opaque pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


        // Scales src into dst when their sizes differ, filtered because setFilterBitmap is on.
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
