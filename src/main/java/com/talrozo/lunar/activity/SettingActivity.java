/*
 * Hosts the settings screens as fragments inside one container view. onCreate stores the
 * FragmentManager and fresh instances of all five fragments in static fields, then shows the
 * update fragment when the intent flags value is 5 or 6 and the settings fragment otherwise. Other
 * code swaps screens through the static replaceFragment, which depends on onCreate having run
 * first so the manager is set.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.talrozo.lunar.R;
import com.talrozo.lunar.fragment.AboutWeFragment;
import com.talrozo.lunar.fragment.CheckVersionFragment;
import com.talrozo.lunar.fragment.PrivacyClauseFragment;
import com.talrozo.lunar.fragment.SettingFragment;
import com.talrozo.lunar.fragment.UpdateVersionFragment;
import com.talrozo.lunar.utils.LogClass;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity {
    public static String CHECK_VERSION_TAG = "CheckVersionFragment";//检查版本
    public static String ABOUT_WE_TAG = "AboutWeFragment";//关于我们
    public static String UP_VERSION_TAG = "UpdateVersionFragment";//升级
    public static String SETTING_TAG = "SettingFragment";//设置
    public static String PRIVACY_CLAUSE_TAG = "PrivacyClauseFragment";//隐私条款
    /**
     * These static instances are replaced on every onCreate, so outside code sees those of the
     * latest activity instance.
     */
    public static AboutWeFragment aboutWeFragment;
    public static PrivacyClauseFragment privacyClauseFragment;
    public static CheckVersionFragment checkVersionFragment;
    public static SettingFragment settingFragment;
    public static UpdateVersionFragment updateVersionFragment;
    /**
     * Null until the first onCreate; each new instance overwrites it, so replaceFragment always
     * works on the most recently created activity.
     */
    private static FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        manager = getFragmentManager();
        // Must run before the transactions below, otherwise the fragments would still be null on
        // first launch.
        initFragment();
        Intent intent = getIntent();
        int flag = intent.getFlags();
        LogClass.d("跳转之后的flag数值:" + flag);
        // These first transactions are not added to the back stack, so pressing back on the
        // initial fragment leaves the activity.
        if (flag == 5 || flag == 6) {
            manager.beginTransaction().replace(R.id.rl_fragment_setting, updateVersionFragment, "relate").commit();

        } else {
            manager.beginTransaction().replace(R.id.rl_fragment_setting, settingFragment, null).commit();
        }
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

    private void initFragment() {
        aboutWeFragment = new AboutWeFragment();
        checkVersionFragment = new CheckVersionFragment();
        updateVersionFragment = new UpdateVersionFragment();
        settingFragment = new SettingFragment();
        privacyClauseFragment = new PrivacyClauseFragment();
    }

    /**
     * Throws NullPointerException if called before any onCreate has set manager. The back-stack
     * entry makes back return to the previous fragment instead of closing the activity.
     */
    public static void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.rl_fragment_setting, fragment, tag).addToBackStack(null);//多一个null,则按住返回依然还在该界面,返回键再次退出
        ft.commit();
    }
}
