/*
 * Shows the About screen inside SettingActivity. The app version from DeviceUtil is added to the
 * version label. Two image buttons switch the host back to the settings fragment or on to the
 * privacy clause fragment, through SettingActivity's static replaceFragment and its shared
 * fragment instances and tags.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.SettingActivity;
import com.talrozo.lunar.utils.DeviceUtil;

public class AboutWeFragment extends Fragment implements View.OnClickListener {

    private ImageView iv_privacy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no container's layout parameters are
        // applied to its root.
        View fragment_about_we = inflater.inflate(R.layout.fragment_about_we, null);
        initViewData(fragment_about_we);
        return fragment_about_we;
    }

    private void initViewData(View fragment_about_we) {
        TextView tv_version_tmp = fragment_about_we.findViewById(R.id.tv_version_tmp);
        ImageView iv_back_aboutwe = fragment_about_we.findViewById(R.id.iv_back_aboutwe);
        String version=DeviceUtil.GetVersion(getActivity());
        // append keeps any text the layout already gives the label and adds the version after it.
        tv_version_tmp.append(version);
        iv_privacy = fragment_about_we.findViewById(R.id.iv_privacy);
        iv_privacy.setOnClickListener(this);
        iv_back_aboutwe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both targets are static fragments held by SettingActivity, so this screen only switches
        // the host's visible fragment.
        switch (v.getId()){
            case R.id.iv_back_aboutwe:
                SettingActivity.replaceFragment(SettingActivity.settingFragment,SettingActivity.SETTING_TAG);
                break;
            case R.id.iv_privacy:
                SettingActivity.replaceFragment(SettingActivity.privacyClauseFragment,SettingActivity.PRIVACY_CLAUSE_TAG);
                break;
        }
    }
}
