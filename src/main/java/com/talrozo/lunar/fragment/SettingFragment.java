/*
 * Settings menu with a back arrow and rows for version checking and about information. Back
 * finishes the hosting activity with a custom exit animation. The version row first shows a dialog
 * when no device id is stored under "did", then switches screens through SettingActivity's static
 * replaceFragment. The about row switches screens the same way.
 */
package com.talrozo.lunar.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.SettingActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting, null);
		initUIData(view);
		return view;
	}

	private void initUIData(View view) {
		ImageView iv_setting_back = view.findViewById(R.id.iv_setting_back);
		RelativeLayout rl_check_version = view.findViewById(R.id.rl_check_version);
		RelativeLayout rl_about_we = view.findViewById(R.id.rl_about_we);
		iv_setting_back.setOnClickListener(this);
		rl_check_version.setOnClickListener(this);
		rl_about_we.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_back:
			getActivity().finish();
			// Called right after finish so the closing activity uses these animations instead of
			// the default transition.
			getActivity().overridePendingTransition(R.anim.out_from_right, R.anim.out_from_left);
			break;
		case R.id.rl_check_version:
			// The dialog does not block the switch: the version fragment is shown whether or not a
			// device id is stored.
			checkLunarBound();
			SettingActivity.replaceFragment(SettingActivity.checkVersionFragment, SettingActivity.CHECK_VERSION_TAG);
			break;
		case R.id.rl_about_we:
			SettingActivity.replaceFragment(SettingActivity.aboutWeFragment, SettingActivity.ABOUT_WE_TAG);
			break;
		default:
			break;
		}
	}

	private void checkLunarBound() {
//		是否绑定设备
		String did = SharedPreferencesUtils.getString(getActivity(), "did", "");
		// isEmpty covers both the "" default for a missing key and a stored empty string.
		if(TextUtils.isEmpty(did)){
			new AlertDialog.Builder(getActivity()).setMessage("还未绑定Lunar，请先购买或使用Lunar").setNegativeButton("确定", null).create().show();
		}
	}
}
