/*
 * Sets a new password for the phone number and verification code passed in through getInstance,
 * then returns to the login screen. init reads both arguments once the views exist. resetPwd
 * requires both password fields to be filled and equal and both arguments to be present before it
 * posts phone, password and code to the reset endpoint. A reply status of 1 shows a success toast
 * and calls backToLogin, the same path the back arrow uses.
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码Fragment
 */
public class SetForgetPwdFragment extends Fragment implements View.OnClickListener {

	private View view;
	private ImageView img_Back;
	private EditText et_pwd;
	private EditText et_againPwd;
	private Button btn_Complete;
	/**
	 * Filled from the arguments in init; if the fragment was not created through getInstance it
	 * stays null, and resetPwd then refuses to send.
	 */
	private String phone;
	private String captcha;
	private Activity activity;

	/**
	 * The keys "phoneNUM" and "captchaNUM" must match the reads in init exactly, including upper
	 * and lower case.
	 */
	public static SetForgetPwdFragment getInstance(String phoneNum,
			String captchaNum) {
		SetForgetPwdFragment fragment = new SetForgetPwdFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNUM", phoneNum);
		bundle.putString("captchaNUM", captchaNum);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setforgetpwd, container,
				false);

		init();
		return view;
	}

	private void init() {
		img_Back = view.findViewById(R.id.img_SetForgetPwdBack);
		img_Back.setOnClickListener(this);
		et_pwd = view.findViewById(R.id.et_SetForgetPassWord);
		et_againPwd = (EditText) view
				.findViewById(R.id.et_SetForgetAgainPassWord);
		btn_Complete = view.findViewById(R.id.btn_SetForgetComplete);
		btn_Complete.setOnClickListener(this);

		// 获取传递过来的参数
		Bundle bundle = getArguments();// 接收参数
		if (bundle != null) {
			phone = bundle.getString("phoneNUM");
			captcha = bundle.getString("captchaNUM");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_SetForgetPwdBack:
			// 返回
			backToLogin();
			break;

		case R.id.btn_SetForgetComplete:
			resetPwd();
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到login登录Fragment
	 */
	private void backToLogin() {
		activity = getActivity();
		// If the host does not implement ReplaceFragment, nothing happens, so both the back arrow
		// and a successful reset leave this screen showing.
		if (activity instanceof LoginFragment.ReplaceFragment) {
			LoginActivity la = (LoginActivity) activity;
			la.replace(new LoginFragment());

		}
	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		String pwd = et_pwd.getText().toString().trim();
		String againPwd = et_againPwd.getText().toString().trim();
		// Both password fields are trimmed first, so input made only of spaces counts as empty; a
		// missing phone or code gives the same general message.
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(againPwd)
				|| TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha)) {
			Toast.makeText(getActivity(), "输入不正确", Toast.LENGTH_SHORT).show();
		} else {
			// The trimmed values are compared, so "abc " and "abc" count as matching and "abc" is
			// what gets sent.
			if (pwd.equals(againPwd)) {
				// 连接网络，发送数据验证
				if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
					Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					HttpUtils utils = new HttpUtils();
					// The fields go in the POST body, not in the URL.
					RequestParams params = new RequestParams();
					params.addBodyParameter("phone", phone);
					params.addBodyParameter("password", pwd);
					params.addBodyParameter("captcha", captcha);
					utils.send(HttpRequest.HttpMethod.POST,
							Url.URL_RESET_PASSWORD, params,
							new RequestCallBack<String>() {

								// A failed request shows a message and leaves this screen as it
								// is.
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									try {
										JSONObject object = new JSONObject(
												arg0.result);
										// A missing or non-numeric status, or a missing notice,
										// throws JSONException; that is only printed, and the
										// screen stays as it is without a message.
										int status = object.getInt("status");
										String notice = object
												.getString("notice");
										if (status == 1) {
											Toast.makeText(getActivity(),
													"设置成功！", Toast.LENGTH_SHORT).show();
											// This screen is left only after the server confirms
											// the reset with status 1.
											backToLogin();
										} else {
											Toast.makeText(getActivity(),
													notice, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

				}
			} else {
				Toast.makeText(getActivity(), "输入不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
