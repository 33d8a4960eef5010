/*
 * Collects an eleven-digit phone number, asks the server to send a verification code, and passes
 * the number on to the next registration step once the server accepts. A number given to
 * getInstance is written into the input field each time the fragment resumes. The text watcher
 * enables the code button only at exactly eleven characters, and getCode checks the trimmed number
 * again before sending a GET request. Both going back and moving forward go through the host
 * LoginActivity's replace method, and only when the host implements LoginFragment.ReplaceFragment.
 */
package com.talrozo.lunar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

/**
 * 获取验证码Fragment
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

	private ImageView img_RegiestBack;
	private Button getmessage;
	private View view;
	private EditText et_inputphone;

	/**
	 * Holds the trimmed number from the last getCode call, because the asynchronous success
	 * callback needs it later to build the next fragment.
	 */
	private String inputPhone;
	private String url = Url.URL_CAPTCHA;// 获取验证码接口

	/**
	 * Stores the number under the "phoneNum" key, which must match the key onResume reads back.
	 */
	public static RegisterFragment getInstance(String phoneNum) {
		RegisterFragment fragment = new RegisterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phoneNum);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onResume() {
		// 获取传递过来的参数
		Bundle bundle = getArguments();// 接收参数
		// onResume runs after onCreateView, so the input field already exists here; because this
		// runs on every resume, anything typed before a pause is replaced by the argument value.
		if (bundle != null) {
			String phoneNum = bundle.getString("phoneNum");
			et_inputphone.setText(phoneNum);
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_regiest, container, false);
		initUI();
		return view;
	}

	private void initUI() {
		getmessage = view.findViewById(R.id.getmessage);// 获取验证码

		et_inputphone = view.findViewById(R.id.et_inputphone);
		et_inputphone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts raw characters, spaces included, so this only controls whether the button
				// can be pressed; getCode trims and checks the number again on its own.
				if (et_inputphone.getText().toString().length() == 11) {
					getmessage.setEnabled(true);
				} else {
					getmessage.setEnabled(false);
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

		img_RegiestBack = view.findViewById(R.id.img_regiesrBack);// 返回
		img_RegiestBack.setOnClickListener(this);
		getmessage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_regiesrBack:// 返回
			Activity activity = getActivity();
			// Going back asks the host activity to show a fresh LoginFragment; with any other kind
			// of host the click does nothing.
			if (activity instanceof LoginFragment.ReplaceFragment) {
				LoginActivity la = (LoginActivity) activity;
				la.replace(new LoginFragment());
			}
			break;
		case R.id.getmessage:// 获取验证码
			getCode();
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void getCode() {
		inputPhone = et_inputphone.getText().toString().trim();
		// After trimming, the number must be exactly eleven characters starting with "1":
		// "13812345678" passes, while "23812345678" or a ten-digit number shows the error toast.
		if (!inputPhone.isEmpty() && inputPhone.length() == 11
				&& inputPhone.startsWith("1")) {
			HttpUtils http = new HttpUtils();
			// A result of 0 from isNetworkAvailable is treated as no connection, and then no
			// request is sent.
			if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
				Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
			} else {
				// The number is placed straight into the query string next to the two fixed
				// parameters; the reply is expected to be JSON with string fields status and
				// notice.
				http.send(HttpRequest.HttpMethod.GET, 
						url+"?phone="+inputPhone+"&type=2&length=4", new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(getActivity(), "请求验证码失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {

								String json = arg0.result;
								try {
									// A body that is not JSON, or one missing status or notice,
									// throws JSONException; that is only printed, so the user sees
									// no message.
									JSONObject obj = new JSONObject(json);
									String status = obj.getString("status");
									String notice = obj.getString("notice");

									// Status "1" replaces this screen with Regiest1Fragment built
									// from the saved number and the value 1; any other status
									// shows the server's notice text.
									if (TextUtils.equals(status, "1")) {
										Activity activity = getActivity();
										if (activity instanceof LoginFragment.ReplaceFragment) {
											LoginActivity la = (LoginActivity) activity;
											la.replace(Regiest1Fragment
													.getInstance(inputPhone, 1));
										}
									} else {
										Toast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		} else {
			Toast.makeText(getActivity(), "号码不正确", Toast.LENGTH_SHORT).show();
		}
	}

}
