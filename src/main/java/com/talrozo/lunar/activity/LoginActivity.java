/*
 * Hosts the login screens, starting with LoginFragment and swapping fragments into
 * ll_login_replace through the ReplaceFragment callback.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.talrozo.lunar.R;
import com.talrozo.lunar.fragment.LoginFragment;

/**
 * 登录页：LoginFragment及注册、忘记密码的各个Fragment都显示在ll_login_replace中
 */
public class LoginActivity extends Activity implements LoginFragment.ReplaceFragment {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        replace(new LoginFragment());
    }

    /**
     * 替换显示的Fragment，不加入回退栈
     */
    @Override
    public void replace(Fragment fragment) {
        // Without addToBackStack, back leaves the activity instead of returning to the previous
        // fragment.
        getFragmentManager().beginTransaction().replace(R.id.ll_login_replace, fragment).commit();
    }
}
