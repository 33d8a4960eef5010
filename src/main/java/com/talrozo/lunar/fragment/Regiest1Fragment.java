/*
 * Second step of registration and password recovery: shows the phone the code was sent to, runs a
 * 60-second resend countdown, and checks the entered SMS code with the server. getInstance puts
 * the phone and a mode flag into the arguments. from 1 means registration and 2 means forgotten
 * password, and this flag picks the back target, the next fragment and the resend type. Navigation
 * goes through the host activity when it implements LoginFragment.ReplaceFragment. The countdown
 * starts as soon as the view is built and is cancelled in onDestroyView.
 */
package com.talrozo.lunar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.LogClass;

import org.json.JSONException;
import org.json.JSONObject;

public class Regiest1Fragment extends Fragment implements View.OnClickListener {
	private HttpUtils utils;
	private String url = Url.URL_CAPTCHA;
	private TextView txtCountTime,tv_alerdy_ph;
	private ImageView img_Regiest1Back;
	private Button btnNext;
	private View view;
	private EditText et_Captcha;
	private String phone;
	private String captcha;
	private int from;
	private MyCountDownTimer timer;
	private Activity activity;

	/**
	 * The mode is stored under the key "id", which initUI reads back into from.
	 */
	public static Regiest1Fragment getInstance(String phoneNum, int from) {
		Regiest1Fragment regiest1 = new Regiest1Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phoneNum);
		bundle.putInt("id", from);
		regiest1.setArguments(bundle);
		return regiest1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_regiest1, container, false);
		initUI();
		return view;
	}

	private void initUI() {
		utils = new HttpUtils();

		// 60000 ms with a tick every 1000 ms, so the label counts down from about 59 seconds to 0
		// before onFinish offers a resend.
		timer = new MyCountDownTimer(60 * 1000, 1000);
		timer.start();

		et_Captcha = view.findViewById(R.id.captcha);
		img_Regiest1Back=view.findViewById(R.id.img_Regiest1Back);
		img_Regiest1Back.setOnClickListener(this);
		btnNext = view.findViewById(R.id.next);
		btnNext.setOnClickListener(this);
		txtCountTime = view.findViewById(R.id.txt_countTime);
		tv_alerdy_ph=view.findViewById(R.id.tv_alerdy_ph);

		// Next stays enabled only while the field holds at least 4 characters, the same length
		// that againSend requests with length=4.
		et_Captcha.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length()>=4){
					btnNext.setEnabled(true);
				} else{
					btnNext.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Bundle arguments = getArguments();
		if (arguments != null) {
			String phoneNum = arguments.getString("phoneNum");
			from = arguments.getInt("id");
			phone=phoneNum;
			// substring(7, 11) needs the phone to have at least 11 characters; a shorter number
			// throws StringIndexOutOfBoundsException here.
			String phoneNumber=phone.substring(0, 3)+"****"+phone.substring(7, 11);
		}
		tv_alerdy_ph.append(phone);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops onTick and onFinish from touching the label after the view is
		// destroyed.
		timer.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.img_Regiest1Back:
				// A from value other than 1 or 2 makes the back tap do nothing.
				if(from==1)
				{
					showFragment(RegisterFragment.getInstance(phone));
				}else if (from==2) {
					activity = getActivity();
					if (activity instanceof LoginFragment.ReplaceFragment) {
						LoginActivity loginActivity = (LoginActivity) activity;
						loginActivity.replace(new ForgetPwdFragment());
					}
				}
				break;
			case R.id.next:
				// 判断验证码
				checkCaptcha();
				break;
		}
	}

	/**
	 * captcha is set only from a non-empty field, so an empty field keeps the value from the
	 * previous attempt. With no earlier value it stays null, and the phone-error toast is shown
	 * instead.
	 */
	private void checkCaptcha() {
		if (!TextUtils.isEmpty(et_Captcha.getText().toString().trim())) {
			captcha = et_Captcha.getText().toString().trim();
		}

		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(captcha)) {
			if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
				Toast.makeText(getActivity(), "网络不可用！", Toast.LENGTH_SHORT).show();
			} else {
				utils.send(HttpRequest.HttpMethod.GET, Url.URL_CHECK_CAPTCHA + "?phone=" + phone + "&captcha=" + captcha,
						new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo){
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The status is compared as text against "1". Any other value logs the
							// reply and shows the wrong-code toast.
							String status = jsonObject.getString("status");

							if (TextUtils.equals(status, "1"))
							{// 验证码正确  跳转下一页

								if (from == 1)
								{
                                    showFragment(SettingPwdFragment.getInstance(phone, captcha));
                                } else if (from == 2) {
                                    showFragment(SetForgetPwdFragment.getInstance(phone, captcha));
                                }
						    } else {// 验证码错误

                                LogClass.d(result);
                                Toast.makeText(getActivity(), "验证码错误！", Toast.LENGTH_SHORT).show();
                            }
						} catch (JSONException e) {
							// JSON parse errors are only printed; no toast is shown.
							e.printStackTrace();
						}
					}

					// Transport failures on the check are ignored silently, unlike in againSend.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
			}
		} else {
			Toast.makeText(getActivity(), "号码不正确！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Works the same way as in LoginFragment: nothing happens unless the host implements
	 * ReplaceFragment, and then the host is cast to LoginActivity.
	 */
	private void showFragment(Fragment fragment) {
		activity = getActivity();
		if (activity instanceof LoginFragment.ReplaceFragment) {
			LoginActivity loginActivity = (LoginActivity) activity;
			loginActivity.replace(fragment);
		}
	}

	
	// 再次获取验证码
	private void againSend() {
		// from 1 maps to type 0 for registration, and every other value, including 2, sends type
		// 1. For example, from=2 builds a query ending in "&type=1&length=4".
		int type;
		if (from == 1) {// 注册
			type = 0;
		} else {// 其他
			type = 1;
		}

		if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络不可用！", Toast.LENGTH_SHORT).show();
		} else {

			utils.send(HttpRequest.HttpMethod.GET, url + "?phone=" + phone + "&type="
					+ type + "&length=4", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// On success the countdown restarts only when phone is set.
					if (!TextUtils.isEmpty(phone)) {
						timer.start();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(getActivity(), "请求验证码失败！", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}

	/**
	 * Drives the resend label: it shows the counting text while running, then a tappable prompt
	 * when finished.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}	
			@Override
		public void onTick(long millisUntilFinished) {
				// Shows whole seconds by integer division; for example, 59500 ms left shows 59.
				txtCountTime.setText(millisUntilFinished / 1000
						+ " 秒后重新获取验证码");
	                txtCountTime.setTextColor(Color.rgb(0x16, 0x16, 0x16));
			}

		@Override
		public void onFinish() {
			txtCountTime.setText("点击获取短信验证码");
	                txtCountTime.setTextColor(Color.rgb(0xf6,0xb4,0x67));
			// The resend listener is attached only when the countdown finishes.
			txtCountTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						txtCountTime.setOnClickListener(null); // 倒计时结束后才能再点
						againSend();
						timer.start();
					}
				});
		}
	}
}
