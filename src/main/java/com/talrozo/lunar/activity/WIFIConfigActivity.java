/*
 * Walks the user through putting a solar device on the phone's Wi-Fi. A checkbox confirms the
 * device is lit, then a password of at least 8 characters is entered, and the connect button
 * starts the AC cloud link while a countdown from 59 runs. A cloud success or a 30 s fallback
 * timer sends message 2, which starts a UDP broadcast search for the device; a "solar online"
 * reply opens UDPConfigActivity with the bound device id. A cloud error, or 30 s of search without
 * a reply, opens WIFIConfigErrorActivity. Timer and UDP threads reach the UI through mHandler, and
 * both Timers are cancelled in onDestroy.
 */
package com.talrozo.lunar.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACDeviceActivator;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.talrozo.lunar.R;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.CircleProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接固件
 * 
 */
public class WIFIConfigActivity extends Activity implements View.OnClickListener {
	/**
	 * Activator from MyApplication; it supplies the SSID shown in onResume and runs the cloud link
	 * in configWifi.
	 */
	private ACDeviceActivator acDeviceActivator;
	private TextView tv_wifi_config_name;
	/** 太阳不亮提示 **/
	private TextView tv_not_glint;
	/** 秒数 **/
	private TextView tv_time_text;
	/** 描述提示文字 **/
	private TextView tv_config_desc;
	private EditText et_wifi_password;

	private Button bt_conn_wifi;
	private Button bt_solar_next;

	private RelativeLayout rl_input_wifipsw;
	/** 点亮对话框 **/
	private RelativeLayout rl_sure_solar_light;

	private RelativeLayout rl_whole_screen;
	/** 输入wifi密码 **/
	private RelativeLayout rl_config_edit;
	/** 倒计时 **/
	private RelativeLayout rl_solar_config;
	/** 倒计时 **/
	private RelativeLayout rl_solar_progress;

	private ImageView iv_wifi_config_tmp;
	/** 动画图标 **/
	private ImageView iv_solar_anim;
	private ImageView iv_back_wifi;
	/** 成功点击继续 **/
	private ImageView iv_finish_sure;
	/** 心情图标 **/
	private ImageView iv_config_eyes;

	private CircleProgressBar cpb_circle_progress;
	/**
	 * Null until the cloud link succeeds; recRun forwards whatever it holds at the moment a reply
	 * arrives.
	 */
	private String mPhysicalDeviceId;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static WIFIConfigActivity context;
	// UDP查找配网固件
	DatagramSocket sendSocket;
	DatagramPacket sendPacket, getPacket;
	// 回执数据
	String backMes;
	int i = 0;
	// 随机提示文字的序号
	private int randomNum;
	Random random = new Random();
	private int readProgress = 0;
	private boolean isconfig = false;
	/**
	 * Set by the cloud success callback; the 30 s task in onClick reads it so it does not start
	 * the UDP search a second time.
	 */
	private boolean isEasyConfigDone = false;
	/**
	 * Runs the 30 s fallback, the 1 s broadcasts and the 30 s search timeout; recRun cancels it on
	 * a reply, after which nothing more can be scheduled on it.
	 */
	private Timer timer = new Timer();
	/**
	 * Drives both the 1.6 s icon pulse and the 10 ms countdown ticks; it is cancelled only in
	 * onDestroy, though the tick task can cancel itself.
	 */
	private Timer progressTimer = new Timer();
	/**
	 * Ten tips; every index into this array is taken modulo 10, so randomNum (0..9) plus an offset
	 * stays in range.
	 */
	private String[] tips = {
			"桔橙的香味能够促进睡眠哦",
			"睡前做伸展运动，\n放松一整天的紧张情绪，有效助眠",
			"白天每工作1小时，起来走走，活动肢体",
			"睡前喝杯温牛奶，有效入睡",
			"最理想的室温约为24℃，\n温度太热、太冷都不适合",
			"睡眠过少，可以尝试“猫咪补觉法”，\n中午趴15分钟不错呦！",
			"习大大说，年轻人别老熬夜，\n十二点前一定要睡觉！",
			"下午3点以后不要喝咖啡和茶哦",
			"规律的睡眠时间是健康的重要保证！",
			"尝试睡前泡会脚，\n提高睡眠质量，任性好睡眠" };
	/**
	 * 接收广播回执的缓冲区
	 */
	byte[] getBuf = new byte[1024];
	/**
	 * Created on the main thread, so its messages run there: 1 refreshes the countdown, 2 starts
	 * the UDP search, 3 opens the error screen, 4 checks Wi-Fi, and 5 pulses the icon.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 计时器handler
			case 1:
				// readProgress grows by 100 each second, so at 1900 the text is 59 - 19 = 40 and
				// at 3900 it is 20; only those two values change the eyes image and the tip.
				tv_time_text.setText((59 - readProgress / 100) + "");
				if (Integer.parseInt(tv_time_text.getText().toString()) == 40) {
					iv_config_eyes.setBackgroundResource(R.drawable.solar_config_eyes2);
					// Offsets 3 and 9 pick other tips; with randomNum 8 this shows tips[1] at 40
					// and tips[7] at 20.
					tv_config_desc.setText(tips[(randomNum + 3) % 10]);
				} else if (Integer.parseInt(tv_time_text.getText().toString()) == 20) {
					iv_config_eyes.setBackgroundResource(R.drawable.solar_config_eyes3);
					tv_config_desc.setText(tips[(randomNum + 9) % 10]);
				}
				break;
			// 开始发送广播,listen
			case 2:
				// Socket setup runs on a new thread; the sends happen on the timer thread and the
				// receive on the thread started by recRun.
				new Thread() {
					public void run() {
						try {
							sendSocket = new DatagramSocket();
							byte[] buf = "solar search".getBytes();
							// Addresses the text "solar search" to port 80 at the subnet broadcast
							// address computed by getBroadcastAddress.
							sendPacket = new DatagramPacket(buf, buf.length, getBroadcastAddress(), 80);
							// Repeats the broadcast every second from now until timer is
							// cancelled.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									try {
										sendSocket.send(sendPacket);
										LogClass.d("wificonfig", "send solar search");
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}, 0, 1000);

							getPacket = new DatagramPacket(getBuf, getBuf.length);
							// Unless a "solar online" reply cancels timer within 30 s, message 3
							// sends the user to the error screen.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									LogClass.d("30s时间到了");
									mHandler.sendEmptyMessage(3);
								}
							}, 30 * 1000);
							// recRun receives on the same socket the broadcasts are sent from, so
							// it waits for a reply addressed to that socket's port.
							mHandler.postAtTime(recRun, 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			case 3:
				// Also reached from the cloud error callback, so either failure ends this screen
				// before opening the error screen.
				finish();
				Intent intent = new Intent(WIFIConfigActivity.this, WIFIConfigErrorActivity.class);
				startActivity(intent);
				break;
			// wifi open
			case 4:
				// Posted 1.5 s after each onResume.
				checkWifi();
				break;
			// 动画播放
			case 5:

				// progressTimer sends this every 1600 ms, the same length as the animation, so the
				// icon keeps fading out and back in.
				ObjectAnimator.ofFloat(iv_solar_anim, "alpha", 1f, 0f, 1f).setDuration(1600).start();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_config);
		context = this;
		// Password saved by the last connect tap; it is restored here, and the connect button is
		// enabled only if it has at least 8 characters.
		String wifipsw = SharedPreferencesUtils.getString(this, "wifipsw", "");
		acDeviceActivator = MyApplication.getDeviceActivator();
		CheckBox cb_solar_glint = findViewById(R.id.cb_solar_glint);
		iv_solar_anim = findViewById(R.id.iv_solar_anim);
		iv_config_eyes = findViewById(R.id.iv_config_eyes);
		iv_wifi_config_tmp = findViewById(R.id.iv_wifi_config_tmp);
		cpb_circle_progress = findViewById(R.id.cpb_circle_progress);
		iv_back_wifi = findViewById(R.id.iv_back_wifi);
		iv_finish_sure = findViewById(R.id.iv_finish_sure);
		tv_wifi_config_name = findViewById(R.id.tv_wifi_config_name);
		tv_not_glint = findViewById(R.id.tv_not_glint);
		tv_time_text = findViewById(R.id.tv_time_text);
		tv_config_desc = findViewById(R.id.tv_config_desc);
		et_wifi_password = findViewById(R.id.et_wifi_password);
		bt_conn_wifi = findViewById(R.id.bt_conn_wifi);
		bt_solar_next = findViewById(R.id.bt_solar_next);
		rl_input_wifipsw = findViewById(R.id.rl_input_wifipsw);
		rl_sure_solar_light = findViewById(R.id.rl_sure_solar_light);
		rl_whole_screen = findViewById(R.id.rl_whole_screen);
		rl_config_edit = findViewById(R.id.rl_config_edit);
		rl_solar_config = findViewById(R.id.rl_solar_config);
		rl_solar_progress = findViewById(R.id.rl_solar_progress);
		cpb_circle_progress = findViewById(R.id.cpb_circle_progress);
		// 5900 is the tick count at which the countdown text reaches 0 (59 - 5900/100).
		cpb_circle_progress.setMaxProgress(5900);
		cpb_circle_progress.setColor("#21E8B5");
		if (!TextUtils.isEmpty(wifipsw)) {
			et_wifi_password.setText(wifipsw);
			bt_conn_wifi.setEnabled(wifipsw.length() >= 8);
		}
		bt_conn_wifi.setOnClickListener(this);
		iv_back_wifi.setOnClickListener(this);
		tv_not_glint.setOnClickListener(this);
		iv_finish_sure.setOnClickListener(this);
		bt_solar_next.setOnClickListener(this);
		// Starting tip index, 0..9; the countdown handler later picks tips offset from it.
		randomNum = random.nextInt(10);
		tv_config_desc.setText(tips[randomNum]);
		cb_solar_glint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					bt_solar_next.setEnabled(true);
				} else
					bt_solar_next.setEnabled(false);
			}
		});

		// Keeps the connect button enabled only while the text has 8 or more characters, the
		// minimum length of a WPA passphrase.
		et_wifi_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() < 8) {
					bt_conn_wifi.setEnabled(false);
				} else {
					bt_conn_wifi.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Starts the icon pulse at once and repeats it every 1.6 s until onDestroy.
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(5);
			}
		}, 0, 1600);
	}

	/**
	 * Returns null when the Wi-Fi manager has no DHCP info.
	 */
	private InetAddress getBroadcastAddress() throws UnknownHostException {

		WifiManager myWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
		if (myDhcpInfo == null) {
			LogClass.d("Could not get broadcast address");
			return null;
		}
		int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
		byte[] quads = new byte[4];
		// DhcpInfo keeps the first octet in the lowest byte, so reading bytes from low to high
		// yields the octets in order.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xff);

		return InetAddress.getByAddress(quads);
	}

	/**
	 * Waits for one reply on a worker thread; the socket is closed after that single receive,
	 * whether or not the reply matched.
	 */
	Runnable recRun = new Runnable() {
		@Override
		public void run() {
			new Thread() {

				public void run() {
					try {
						super.run();
						sendSocket.receive(getPacket);
						// 接受广播的回执
						backMes = new String(getBuf, 0, getPacket.getLength());
						LogClass.d("接受到设备名称：" + backMes + ":");
						// Only a reply starting with "solar online" counts; any other text leaves
						// timer running, so the 30 s timeout still fires.
						if (backMes.startsWith("solar online")) {
							mHandler.removeCallbacks(recRun);
							// Cancelling timer stops the broadcasts, the search timeout and the
							// pending 30 s fallback together.
							timer.cancel();
							Intent intent = new Intent(WIFIConfigActivity.this, UDPConfigActivity.class);
							intent.putExtra("physicalDeviceId", mPhysicalDeviceId);
							startActivity(intent);
							isconfig = true;
							finish();
						}
						sendSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.sendEmptyMessageDelayed(4, 1500);
		MobclickAgent.onResume(this);
		// Shows the SSID the activator reports, which is also the network that configWifi links
		// the device to.
		tv_wifi_config_name.setText(acDeviceActivator.getSSID());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pulse, the countdown ticks and any pending UDP tasks, so none of them posts to
		// the handler after the screen is gone.
		progressTimer.cancel();
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish_sure:
			finish();
			break;
		// 跳转到太阳能不亮提示页面
		case R.id.tv_not_glint:
			Intent intent = new Intent(this, SolarNotLightActivity.class);
			startActivity(intent);
			break;
		// Moves from the "device is lit" step to the password step; this button is enabled only
		// while the checkbox is checked.
		case R.id.bt_solar_next:
			rl_sure_solar_light.setVisibility(View.GONE);
			rl_config_edit.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_back_wifi:
			finish();
			break;
		case R.id.bt_conn_wifi:
			// Saved before linking, so onCreate can refill the field next time even if the link
			// fails.
			String password = et_wifi_password.getText().toString();
			SharedPreferencesUtils.saveString(this, "wifipsw", password);
			startProgressAnim();
			LogClass.i("0000");
			configWifi(password);
			// The UDP search starts after 30 s when the cloud link has not yet reported success,
			// which starts it at once.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!isEasyConfigDone)
						mHandler.sendEmptyMessage(2);
				}
			}, 30 * 1000);
			break;
		}
	}

	private void configWifi(String password) {
		acDeviceActivator.startAbleLink(acDeviceActivator.getSSID(), password, AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT,
				new PayloadCallback<List<ACDeviceBind>>() {

					@Override
					public void success(List<ACDeviceBind> acDeviceBinds) {
						isEasyConfigDone = true;
						// Only the first bound device's id is kept.
						mPhysicalDeviceId = acDeviceBinds.get(0).getPhysicalDeviceId();
						LogClass.d("智云config成功");
						mHandler.sendEmptyMessage(2);
					}

					@Override
					public void error(ACException e) {
						LogClass.d("智云config出错：" + e.getMessage());
						Toast.makeText(WIFIConfigActivity.this, "error code:" + e.getErrorCode() + "  errmsg:" + e.getMessage(), Toast.LENGTH_LONG)
								.show();
						// An error takes the same exit as the search timeout.
						mHandler.sendEmptyMessage(3);
					}
				});
	}

	/**
	 * 点击确定配置按钮后的进度条动画
	 * 
	 */
	private void startProgressAnim() {
		rl_config_edit.setVisibility(View.GONE);
		rl_solar_config.setVisibility(View.VISIBLE);
		// Ticks every 10 ms, so 100 ticks make one second of countdown.
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Passes the value from before the increment to the bar; the checks below see the
				// incremented value.
				cpb_circle_progress.setProgressNotInUiThread(readProgress++);
				// True on every 100th tick, once per second, when the countdown text is refreshed.
				if (readProgress % 100 < 1) {
					mHandler.sendEmptyMessage(1);
					LogClass.d("目前进度：" + readProgress);
				} else if (readProgress > 6000) {
					LogClass.d("目前进度：" + readProgress);
					cancel();
				}
			}
		}, 0, 10);
	}

	/** 退出动画 **/
	private void stopAnim() {
		// Fades iv_wifi_config_tmp in and slides it, the SSID, the password panel and the connect
		// button down from 600 px above into place over one second.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(iv_wifi_config_tmp, "alpha", 0f, 1f);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv_wifi_config_tmp, "translationY", -600f, 0);
		anim1.setDuration(1000);
		anim2.setDuration(1000);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(anim2, anim1);
		animSet.start();
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(tv_wifi_config_name, "translationY", -600f, 0);
		anim3.setDuration(1000);
		anim3.start();
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(rl_input_wifipsw, "translationY", -600f, 0);
		anim4.setDuration(1000);
		anim4.start();
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(bt_conn_wifi, "translationY", -600f, 0);
		anim5.setDuration(1000);
		anim5.start();
	}

	/** 进入动画 **/
	private void startAnim() {
		// Does the reverse of stopAnim: fades the image out and slides the same four views 600 px
		// up over one second.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(iv_wifi_config_tmp, "alpha", 1f, 0f);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv_wifi_config_tmp, "translationY", 0, -600f);
		anim1.setDuration(1000);
		anim2.setDuration(1000);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(anim2, anim1);
		animSet.start();
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(tv_wifi_config_name, "translationY", 0, -600f);
		anim3.setDuration(1000);
		anim3.start();
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(rl_input_wifipsw, "translationY", 0, -600f);
		anim4.setDuration(1000);
		anim4.start();
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(bt_conn_wifi, "translationY", 0, -600f);
		anim5.setDuration(1000);
		anim5.start();
	}

	/**
	 * 未连接wifi时弹出dialog
	 */
	public void checkWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Shows the prompt only while Wi-Fi is not connected; "稍候再说" just closes it.
		if (!mWifi.isConnected()) {
			new AlertDialog.Builder(this).setMessage("未连接wifi，请检查网络").setNegativeButton("稍候再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// Opens the system screen for choosing a Wi-Fi network.
					intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
					startActivity(intent);
				}
			}).create().show();
		}
	}
}
