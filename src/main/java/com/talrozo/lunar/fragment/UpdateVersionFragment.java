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
import com.talrozo.lunar.utils.SharedPreferencesUtils;

/**
 * 固件升级：显示CheckVersionFragment保存的升级信息（file_name, version_id）
 */
public class UpdateVersionFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_version, null);
        ImageView iv_back_upversion = (ImageView) view.findViewById(R.id.iv_back_upversion);
        TextView tv_up_version = (TextView) view.findViewById(R.id.tv_up_version);
        TextView tv_up_file_name = (TextView) view.findViewById(R.id.tv_up_file_name);
        iv_back_upversion.setOnClickListener(this);
        tv_up_version.append(SharedPreferencesUtils.getString(getActivity(), "version_id", ""));
        tv_up_file_name.append(SharedPreferencesUtils.getString(getActivity(), "file_name", ""));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_upversion:
                // SettingActivity打开时flags为5或6则直接显示本页，返回即关闭设置页
                int flag = getActivity().getIntent().getFlags();
                if (flag == 5 || flag == 6) {
                    getActivity().finish();
                } else {
                    SettingActivity.replaceFragment(SettingActivity.settingFragment, SettingActivity.SETTING_TAG);
                }
                break;
        }
    }
}
