/*
 * Validates a phone number and password, sends them to the login endpoint, and on success writes
 * the returned account, device and profile fields into local preferences before opening the home
 * screen, or the profile setup screen when the reply's survey flag is "0". All three buttons go
 * through onClick, which either starts login() or asks the host activity to swap in the register
 * or forgot-password fragment. login() checks the input and connectivity, then hands off to
 * requestLogin(). The async callback in requestLogin() is responsible for dismissing the progress
 * dialog on each outcome.
 */
package com.talrozo.lunar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.utils.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.activity.SetUserMessageActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.DeviceUtil;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener
{
    private Intent intent;
    private View view;
    private Button register, login;
    private TextView forgetpass, et_phone, et_password;
    private ImageView img_sina, img_win, img_loginBack, img_qq;
    private ProgressDialog dialog;

    /**
     * Host activities implement this so the login fragments can swap the visible fragment;
     * showFragment forwards only when the activity implements it.
     */
    public interface ReplaceFragment
    {
        void replace(Fragment fragment);
    }


    /**
     * The layout is inflated first because initUI() and initData() look up widgets through the
     * stored view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        initUI();
        initData();
        return view;
    }

    private void initUI()
    {

        et_phone = view.findViewById(R.id.et_phone);
        et_password = view.findViewById(R.id.et_password);
        login = view.findViewById(R.id.login);
        register = view.findViewById(R.id.bt_register);
        forgetpass = view.findViewById(R.id.tv_forgetpass);
    }


    private void initData()
    {
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetpass.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.login:
                login();
                break;

            case R.id.bt_register://注册
                showFragment(new RegisterFragment());
                break;
            case R.id.tv_forgetpass://忘记密码
                showFragment(new ForgetPwdFragment());
                break;

        }
    }

    /**
     * Does nothing when the host activity does not implement ReplaceFragment. When it does, the
     * activity is cast to LoginActivity to call replace.
     */
    private void showFragment(Fragment fragment)
    {
        Activity aty = getActivity();
        if (aty instanceof ReplaceFragment)
        {
            LoginActivity la = (LoginActivity) aty;
            la.replace(fragment);
        }
    }


    /**
     * A new dialog is built on every call but shown only on the request path, so validation
     * failures return without any dialog appearing. Checks run in order: both fields non-empty,
     * then the phone exactly 11 characters (for example, a 10-character number fails here), then
     * the network. Each failure shows its own toast.
     */
    private void login()
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在连接服务器..");
        dialog.setInverseBackgroundForced(false);
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString().trim();

        if (!phone.isEmpty() && !password.isEmpty())
        {
            if (phone.length() == 11)
            {
                // isNetworkAvailable returning 0 is treated as no network; any other value lets
                // the request go ahead.
                if (CommonUtil.isNetworkAvailable(getActivity()) == 0)
                {
                    Toast.makeText(getActivity(), "网络不可用！", Toast.LENGTH_LONG).show();
                } else
                {
                    dialog.show();
                    requestLogin(phone, password);
                }
            } else
            {
                Toast.makeText(getActivity(), "号码格式不正确！", Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(getActivity(), "用户名密码不能为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends two GET requests one after the other: the login call, whose callback does all the
     * handling, and a start-up report whose reply is ignored.
     */
    private void requestLogin(String phone, String password)
    {
        HttpUtils utils = new HttpUtils();
        // Only the phone is logged; the password stays out of the log.
        Log.d("login", Url.URL_LOGIN + "?phone=" + phone);
        // Phone and password both go through SettingPwdFragment.encode before they are placed in
        // the query string.
        utils.send(HttpRequest.HttpMethod.GET, Url.URL_LOGIN+"?phone=" + SettingPwdFragment.encode(phone) + "&password=" + SettingPwdFragment.encode(password), new RequestCallBack<String>()
        {

            // On a transport failure the dialog is dismissed and a generic busy toast is shown;
            // nothing is saved.
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                dialog.dismiss();
                Toast.makeText(getActivity(), "服务正忙...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String	result =	responseInfo.result;
                Log.i("login", "获取到json"); // 不记下回复：里面有 token 和个人信息

                try
                {
                    JSONObject obj = new JSONObject(result);
                    // notice is read before the status check, so a reply without it throws
                    // JSONException and ends in the catch block even when status is 1.
                    int status	=	obj.getInt("status");
                    String notice = obj.getString("notice");
                    if (status==1) {

                        // If any of these four keys is missing, JSONException is thrown, all
                        // saving is skipped and control lands in the catch.
                        long userId = obj.getLong("userId");
                        String token = obj.getString("token");
                        String uid = obj.getString("uid");
                        String code = obj.getString("code");

                        // did is optional; when it is absent, any earlier stored did is left as it
                        // was.
                        if (obj.has("did")) {
                            String did = obj.getString("did");
                            SharedPreferencesUtils.saveString(getActivity(), "did", did);
                        }

                        JSONObject dataJson = obj.getJSONObject("data");

                        // The values of id and faceurl are not kept, but getString still throws
                        // when either key is missing, so their absence aborts the login.
                        dataJson.getString("id");
                        String username = dataJson.getString("username");
                        String userPhone = dataJson.getString("phone");
                        String setstarttime = dataJson.getString("setstarttime");
                        String	setendtime = dataJson.getString("setendtime");
                        int gender = dataJson.getInt("gender");
                        String	weight	=	dataJson.getString("weight");
                        dataJson.getString("faceurl");
                        String	birthday	=	dataJson.getString("birthday");
                        String	survey	=	dataJson.getString("survey");

                        // The runnable is queued on this thread's Handler, so it runs only after
                        // this callback returns. By then the preferences below are saved and
                        // ShowHomeActivity has already been started.
                        if (survey.equals("0"))
                        {
                            new Handler().post(new Runnable()
                            {
                                public void run()
                                {
                                    // 关闭进度条
                                    dialog.dismiss();
                                    getActivity().finish();
                                    Intent intent = new Intent(getActivity(), SetUserMessageActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }

                        // Without solarinfo, device_id is overwritten with an empty string, while
                        // solar_did keeps whatever value it had.
                        if (obj.has("solarinfo"))
                        {
                            JSONObject solarinfo	=	obj.getJSONObject("solarinfo");
                            String device_id	=	solarinfo.getString("device_id");
                            String	solardid	=	solarinfo.getString("did");
                            SharedPreferencesUtils.saveString(getActivity(), "device_id", device_id);
                            SharedPreferencesUtils.saveString(getActivity(), "solar_did", solardid);

                        } else {

                            SharedPreferencesUtils.saveString(getActivity(), "device_id", "");

                        }

                        // lunarmac is written only when both lunarinfo and its mac key exist;
                        // otherwise the earlier value stays.
                        if (obj.has("lunarinfo"))
                        {
                            JSONObject lunarinfo = obj.getJSONObject("lunarinfo");
                            if (lunarinfo.has("mac"))
                            {
                                String lunarmac =lunarinfo.getString("mac");
                                SharedPreferencesUtils.saveString(getActivity(), "lunarmac", lunarmac);

                            }

                        }

                        // 记录用户登录信息
                        MobclickAgent.onProfileSignIn(uid);
                        // 保存用户信息
                        PreferencesUtils.putLong(getActivity(), "ablecloud_private_userId", userId);
                        // The ablecloud_private_ keys go through PreferencesUtils while the rest
                        // use SharedPreferencesUtils, so userId and token end up stored in both.
                        PreferencesUtils.putString(getActivity(), "ablecloud_private_token", token);
                        SharedPreferencesUtils.saveBoolean(getActivity(), "isLogin", true);
                        SharedPreferencesUtils.saveInt(getActivity(), "gender", gender);
                        SharedPreferencesUtils.saveString(getActivity(), "uid", uid);
                        SharedPreferencesUtils.saveString(getActivity(), "userId", userId + "");
                        SharedPreferencesUtils.saveString(getActivity(), "phone", userPhone);
                        SharedPreferencesUtils.saveString(getActivity(), "birthday", birthday);
                        SharedPreferencesUtils.saveString(getActivity(), "weight", weight);
                        // An empty code does not overwrite a previously saved one.
                        if (!TextUtils.isEmpty(code)) {
                            SharedPreferencesUtils.saveString(getActivity(), "code", code);
                        }
                        SharedPreferencesUtils.saveString(getActivity(), "token", token);
                        SharedPreferencesUtils.saveString(getActivity(), "username", username);
                        SharedPreferencesUtils.saveString(getActivity(), "setstarttime", setstarttime);
                        SharedPreferencesUtils.saveString(getActivity(), "setendtime",setendtime);

                        dialog.dismiss();
                        intent=new Intent(getActivity(),ShowHomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();

                    } else {
                        // Any status other than 1 shows the server's notice text and keeps the
                        // user on this screen.
                        Toast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                }
                catch (JSONException e)
                {
                    // Malformed JSON or any missing required key ends here, with the same toast as
                    // a network failure.
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "服务正忙...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reads whatever uid is stored when this line runs; the login callback is the only place
        // here that writes a new one.
        String uid = SharedPreferencesUtils.getString(getActivity(), "uid", "");
        // platform is fixed at 2 and uuid comes from DeviceUtil.getImei. Both callbacks are empty,
        // so the outcome of this request has no effect on the login flow.
        utils.send(HttpRequest.HttpMethod.GET, Url.URL_START + "?uid=" + uid + "&version=" + CommonUtil.GetVersion(getActivity()) + "&platform=2&uuid=" + DeviceUtil.getImei(getActivity()), new RequestCallBack<String>()
        {

            @Override
            public void onSuccess(ResponseInfo<String> arg0)
            {
            }

            @Override
            public void onFailure(HttpException arg0, String arg1)
            {

            }
        });


    }
}
