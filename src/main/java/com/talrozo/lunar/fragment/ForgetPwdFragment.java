/*
 * First step of password recovery inside the login host: the user enters a phone number and
 * requests a verification code. The button is enabled only while the field holds exactly 11
 * characters. getCaptcha checks the trimmed number again, along with network availability, before
 * calling the captcha endpoint. When the server answers status "1", the host is switched to
 * Regiest1Fragment with the phone number and the value 2. Any other status shows the server's
 * notice, and back returns to a new LoginFragment.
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

public class ForgetPwdFragment extends Fragment implements View.OnClickListener {
    private View view;
    private EditText et_phone;
    private Button btn_getMessage;
    private ImageView img_Back;
    private String url = Url.URL_CAPTCHA;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载fragment_forgetpwd的布局文件
        view = inflater.inflate(R.layout.fragment_forgetpwd, container, false);
        init();
        return view;
    }

    //初始化视图
    private void init() {
        btn_getMessage = view.findViewById(R.id.Forgetgetmessage);
        et_phone = view.findViewById(R.id.et_Forgetinputphone);
        img_Back = view.findViewById(R.id.img_ForgetPwdBack);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length counts raw characters, so 11 characters that include spaces enable the
                // button but fail the trimmed check in getCaptcha.
                if (et_phone.getText().toString().length() == 11) {
                    btn_getMessage.setEnabled(true);
                } else
                    btn_getMessage.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        img_Back.setOnClickListener(this);
        btn_getMessage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ForgetPwdBack:
                showFragment(new LoginFragment());
                break;
            case R.id.Forgetgetmessage:
                getCaptcha();
                break;
        }
    }


    /**
     * 跳转到各个fragment
     */
    private void showFragment(Fragment fragment) {
        // The host is tested against the LoginFragment.ReplaceFragment interface but called
        // through a LoginActivity cast, so the host must be a LoginActivity. If the host does not
        // implement the interface, the call is skipped.
        Activity activity = getActivity();
        if (activity instanceof LoginFragment.ReplaceFragment) {
            LoginActivity la = (LoginActivity) activity;
            la.replace(fragment);
        }
    }

    /**
     * 获取验证码
     */
    private void getCaptcha() {
        final String phone = et_phone.getText().toString().trim();
        // The number must start with 1 and be exactly 11 characters after trimming. For example,
        // 12345678901 passes, while 22345678901 or a 10-digit number shows the error toast.
        if (TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11) {
            Toast.makeText(getActivity(), "号码不正确！", Toast.LENGTH_SHORT).show();
            return;
        }
        // 再判断网络是否可用
        if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {// 网络不可用
            Toast.makeText(getActivity(), "网络不可用！", Toast.LENGTH_SHORT).show();
            return;
        }
        // 可以请求验证码
        HttpUtils http = new HttpUtils();
        // The concatenation gives the query parameters phone, type=1 and length=4. Only the phone
        // value varies.
        http.send(HttpRequest.HttpMethod.GET, url + "?phone=" + phone + "&type" + "=1&length=4", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(getActivity(), "请求验证码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                try {
                    // status and notice are both required. A missing key throws and is only
                    // printed, so the user sees no message.
                    JSONObject obj = new JSONObject(json);
                    String status = obj.getString("status");
                    String notice = obj.getString("notice");
                    if (!status.equals("1")) {// 请求验证码失败
                        Toast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 请求验证码成功--跳转到Regiest1Fragment
                    Activity activity = getActivity();
                    if (activity instanceof LoginFragment.ReplaceFragment) {
                        LoginActivity la = (LoginActivity) activity;
                        // Passes the checked phone number and the value 2 to
                        // Regiest1Fragment.getInstance, under the same host check as showFragment.
                        la.replace(Regiest1Fragment.getInstance(phone, 2));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
