/*
 * Final registration screen. It takes the phone number and captcha from the arguments set by
 * getInstance and reads two password fields. Completing checks in turn that the passwords match,
 * that no value is empty and that a network is available. It then sends a GET to Url.URL_REGISTER
 * with the three values as query parameters. A JSON reply with status 1 returns to LoginFragment
 * through LoginActivity.replace, which the back arrow also does.
 */
package com.talrozo.lunar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingPwdFragment extends Fragment implements View.OnClickListener {

	private View view;
	private ImageView img_SetPwdBack;
	private EditText et_Pwd;
	private EditText et_againPwd;
	private Button btn_Complete;
	private String password;
	private String againPassword;
	private Activity activity;
	private String phoneNum;
	private String captchaNum;

	/**
	 * The keys must match the ones init reads. Arguments are kept by the framework when the
	 * fragment is recreated, unlike values set on fields.
	 */
	public static SettingPwdFragment getInstance(String phoneNum, String captchaNum) {
		SettingPwdFragment settingPwdFragment = new SettingPwdFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNum);
		bundle.putString("captchaNum", captchaNum);
		settingPwdFragment.setArguments(bundle);
		return settingPwdFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settingpwd, container, false);
		init();
		return view;
	}

	private void init() {
		img_SetPwdBack = view.findViewById(R.id.img_SettingPwdBack);
		et_Pwd = view.findViewById(R.id.et_SetPassWord);
		et_againPwd = view.findViewById(R.id.et_SetAgainPassWord);
		btn_Complete = view.findViewById(R.id.btn_SetComplete);
		img_SetPwdBack.setOnClickListener(this);
		btn_Complete.setOnClickListener(this);
		Bundle bundle = getArguments();
		// Without getInstance both values stay null, and completeRegister then rejects them
		// through its isEmpty checks.
		if(bundle!=null){
			phoneNum = bundle.getString("phoneNumber");
			captchaNum = bundle.getString("captchaNum");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_SettingPwdBack:
			activity = getActivity();
			// The login screen is restored only when the host implements
			// LoginFragment.ReplaceFragment; with any other host this click does nothing.
			if (activity instanceof LoginFragment.ReplaceFragment) {
				LoginActivity la = (LoginActivity) activity;
				la.replace(new LoginFragment());
			}
			break;
		case R.id.btn_SetComplete:
			completeRegister();
			break;
		}
	}

	// Query values are percent-encoded so characters such as '&' cannot alter the request parameters
	public static String encode(String value) {
		// completeRegister calls this only after its isEmpty checks, so no null value reaches
		// URLEncoder.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback returns the
			// raw value only if that guarantee fails.
			return value;
		}
	}

	private void completeRegister() {
		// Trimming means leading and trailing spaces are neither compared nor sent.
		password = et_Pwd.getText().toString().trim();
		againPassword = et_againPwd.getText().toString().trim();
		// The match test runs first, so two empty fields pass it and are then stopped by the
		// isEmpty check on password.
		if (!password.equals(againPassword)) {
			Toast.makeText(getActivity(), "密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(captchaNum) || TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(), "用户名 或密码 或手机号 或验证码 为空", Toast.LENGTH_SHORT).show();
		} else if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络不可用！", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils();
			// Each value is encoded, so a password "a&b" is sent as "a%26b" and cannot add a
			// parameter.
			http.send(HttpRequest.HttpMethod.GET, Url.URL_REGISTER + "?phone=" + encode(phoneNum) + "&password=" + encode(password) + "&captcha=" + encode(captchaNum), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					// Only a toast is shown; the fields keep their text so the user can retry.
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject object = new JSONObject(result);
						int status = object.getInt("status");
						// notice is read before status is tested, so a reply without it goes to
						// the catch and shows no toast, even with status 1.
						String notice = object.getString("notice");
						// Status 1 means registered; any other status shows the server's notice
						// text.
						if (status == 1) {
							Toast.makeText(getActivity(), "注册成功！", Toast.LENGTH_SHORT).show();
							activity = getActivity();
							if (activity instanceof LoginFragment.ReplaceFragment) {
								LoginActivity la = (LoginActivity) activity;
								la.replace(new LoginFragment());
							}
						} else {
							Toast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// Replies that are not JSON, or lack status or notice, are only printed,
						// and the user sees no message.
						e.printStackTrace();
					}
				}
			});

		}

	}

}
