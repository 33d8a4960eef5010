/*
 * Lets the user choose a target bedtime and wake-up time, send them to the server, and keep them
 * locally once the server accepts them. init fills four hour and minute text views from the stored
 * "setstarttime" and "setendtime" strings, or "22:00" and "9:00" when nothing is stored. Tapping
 * either row opens a wheel popup, which writes its picks into that row's pair of text views
 * through the tHours/tMins fields. setTarget reads the four texts back and builds a GET request
 * from them. Only a reply with status 1 saves the times and moves on to SyncSleepActivity.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.NumericWheelAdapter;
import com.talrozo.lunar.widget.OnWheelChangedListener;
import com.talrozo.lunar.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private ImageView img_back;
	private LinearLayout ll_sleep,ll_sleepUp;
	private TextView txt_sleepHours,txt_sleepMins,txt_sleepUpHours,txt_sleepUpMins;
	private Button btn_setTarget;
	/**
	 * The time strings are filled by setTarget and read again in its response callback, so they
	 * hold the values that were sent. The same names declared inside init are separate locals.
	 */
	private String sleepHours,sleepMins,sleepUpHours,sleepUpMins,setstarttime,setendtime;
	private HttpUtils utils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target);
		mContext=this;
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void init() {
		img_back=findViewById(R.id.img_TargetBack);
		img_back.setOnClickListener(this);
		txt_sleepHours=findViewById(R.id.txt_sleepHours);
		txt_sleepMins=findViewById(R.id.txt_sleepMins);
		txt_sleepUpHours=findViewById(R.id.txt_sleepUpHours);
		txt_sleepUpMins=findViewById(R.id.txt_sleepUpMins);
		ll_sleep=findViewById(R.id.ll_sleep);
		ll_sleep.setOnClickListener(this);
		ll_sleepUp=findViewById(R.id.ll_sleepUp);
		ll_sleepUp.setOnClickListener(this);
		btn_setTarget=findViewById(R.id.btn_SetTarget);
		btn_setTarget.setOnClickListener(this);
		//初始化要设置的睡眠时间和醒来时间
		String setstarttime = SharedPreferencesUtils.getString(TargetActivity.this, "setstarttime","22:00");
		// Each stored time is split on ":" and each part is padded to two digits. For example, the
		// default "9:00" becomes "09" and "00".
		if(!TextUtils.isEmpty(setstarttime)){
			String[] setstarttimes = setstarttime.split(":");
			txt_sleepHours.setText(setstarttimes[0].length()==2?setstarttimes[0]:"0"+setstarttimes[0]);
			txt_sleepMins.setText(setstarttimes[1].length()==2?setstarttimes[1]:"0"+setstarttimes[1]);
		}
		String setendtime = SharedPreferencesUtils.getString(TargetActivity.this, "setendtime","9:00");
		if(!TextUtils.isEmpty(setendtime)){
			String[] setendtimes = setendtime.split(":");
			txt_sleepUpHours.setText(setendtimes[0].length()==2?setendtimes[0]:"0"+setendtimes[0]);
			txt_sleepUpMins.setText(setendtimes[1].length()==2?setendtimes[1]:"0"+setendtimes[1]);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The two row taps share one popup method but pass different text-view pairs, so the same
		// wheels can edit either time.
		switch (v.getId()) {
		case R.id.img_TargetBack:
			finish();
			break;
		case R.id.ll_sleep:
			showPopupWindow(txt_sleepHours,txt_sleepMins);
			break;
		case R.id.ll_sleepUp:
			showPopupWindow(txt_sleepUpHours,txt_sleepUpMins);
			break;
		case R.id.btn_SetTarget:
			setTarget();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 设置目标
	 */
	private void setTarget() {
		
		// The texts are read at the moment of the tap. Whatever the popup or init last wrote is
		// what gets sent.
		utils=new HttpUtils();
		sleepHours=txt_sleepHours.getText().toString();
		sleepMins=txt_sleepMins.getText().toString();
		sleepUpHours=txt_sleepUpHours.getText().toString();
		sleepUpMins=txt_sleepUpMins.getText().toString();
		setstarttime=sleepHours+":"+sleepMins;
		setendtime=sleepUpHours+":"+sleepUpMins;
		
		
		// Empty strings are used as defaults when the uid, code or did keys are missing.
		String uid = SharedPreferencesUtils.getString(TargetActivity.this, "uid","");
		String code = SharedPreferencesUtils.getString(TargetActivity.this, "code","");
		String did = SharedPreferencesUtils.getString(TargetActivity.this, "did","");
		
		// Every value is appended to the query string as is. For example, 23:30 and 07:05 give
		// setstarttime=23:30&setendtime=07:05.
		String url=Url.URL_LUNAR_SLEEPEVALUATION+"?uid="+uid+"&code="+code+"&did="+did+"&setstarttime="+
								setstarttime+"&setendtime="+setendtime;
		
		// A return value of 0 is treated as offline. In that case a toast is shown and no request
		// is made.
		if (CommonUtil.isNetworkAvailable(TargetActivity.this) == 0) {
			Toast.makeText(TargetActivity.this, "网络不可用！", Toast.LENGTH_SHORT).show();
		} else {
			utils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						// Nothing is saved unless status equals 1. A reply that is not JSON, or
						// has no status field, is only logged.
						JSONObject jsonObject = new JSONObject(arg0.result);
						int status=jsonObject.getInt("status");
						if(status==1){
							// The times are saved twice: once as "HH:MM" strings, which init
							// reads, and once as separate integers. For example, parseInt turns
							// "07" into 7.
							SharedPreferencesUtils.saveString(TargetActivity.this, "setstarttime", setstarttime);
							SharedPreferencesUtils.saveString(TargetActivity.this, "setendtime", setendtime);
							SharedPreferencesUtils.saveInt(TargetActivity.this, "sleepHours", Integer.parseInt(sleepHours));
							SharedPreferencesUtils.saveInt(TargetActivity.this, "sleepMins", Integer.parseInt(sleepMins));
							SharedPreferencesUtils.saveInt(TargetActivity.this, "sleepUpHours", Integer.parseInt(sleepUpHours));
							SharedPreferencesUtils.saveInt(TargetActivity.this, "sleepUpMins", Integer.parseInt(sleepUpMins));
							// The screen closes before SyncSleepActivity starts, so pressing back
							// from there does not return here.
							finish();
							Intent intent=new Intent(TargetActivity.this, SyncSleepActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		
	}
	/**
	 * These fields remember which pair of text views the open popup edits. Each showPopupWindow
	 * call replaces them, so the shared wheel listener always writes to the row tapped last.
	 */
	private TextView tHours,tMins;
	private void showPopupWindow(TextView txthours,TextView txtmins) {
		tHours=txthours;
		tMins=txtmins;
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_window, null);

		// 时
		final WheelView hours = contentView.findViewById(R.id.hour);
		// The hour wheel holds 0 to 23, and being cyclic it wraps from 23 back to 0. The minute
		// wheel holds 0 to 59, formatted as two digits.
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setCyclic(true);
		
		// 分
		final WheelView mins = contentView.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setCyclic(true);
		
		// 初始化时间
		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);//当前小时数
		int curMinutes = c.get(Calendar.MINUTE);//当前分
		// The wheels start at the current clock time, not at the time shown on screen. The text
		// views only change once a wheel actually moves.
		hours.setCurrentItem(curHours);
		mins.setCurrentItem(curMinutes);
		
		//设置监听
		addChangingListener(mins, "min");
		addChangingListener(hours, "hour");
		
		// 设置弹出窗口的滚轮监听
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			// Both wheels share this listener, and it reads both wheels each time, so moving
			// either one rewrites both text views. For example, hour 7 and minute 5 give "07" and
			// "05". The minute text written in the first branch is replaced by the padded value
			// below.
			public void onChanged(WheelView wheel, int oldValue,
								  int newValue) {
				
				if(hours.getCurrentItem()>=0&&hours.getCurrentItem()<=9){
					tHours.setText("0"+hours.getCurrentItem());
					tMins.setText(""+mins.getCurrentItem());
				}else{
					tHours.setText(""+hours.getCurrentItem());
					tMins.setText(""+mins.getCurrentItem());
				}
				
				if (mins.getCurrentItem() >= 0 && mins.getCurrentItem() <= 9) {
					tMins.setText("0"+mins.getCurrentItem());
				}else{
					tMins.setText(""+mins.getCurrentItem());
				}
			}
		};

		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);

		// The last argument makes the popup focusable, so touches go to the wheels.
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets each touch go through normal handling.
				return false;
			}
		});
		// 设置背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_launcher));
		// 设置window的位置
		
		popupWindow.showAtLocation(hours, Gravity.BOTTOM, 0, 0);
		popupWindow.showAsDropDown(hours);
	}
}
