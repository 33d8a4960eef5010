/*
 * Asks for a nickname, saves it under "username" in shared preferences and moves the setup flow on
 * to the sex step; an empty field shows a toast and keeps the user on this screen.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

/**
 * 设置昵称Fragment
 * 
 */
public class SetNameFragment extends Fragment implements View.OnClickListener {

	private EditText et_in_name;
	private Button bt_in_setname_next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters set on the root of fragment_setname are
		// not applied.
		View view = inflater.inflate(R.layout.fragment_setname, null);
		init(view);
		return view;
	}

	private void init(View view) {
		et_in_name = view.findViewById(R.id.et_in_name);
		bt_in_setname_next = (Button) view
				.findViewById(R.id.bt_in_setname_next);
		bt_in_setname_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_in_setname_next:
			// The text is not trimmed, so a name made only of spaces passes the empty check and is
			// saved exactly as typed.
			String in_username = et_in_name.getText().toString();
			if (!TextUtils.isEmpty(in_username)) {
				// 保存数据到sp
				SharedPreferencesUtils.saveString(getActivity(), "username",
						in_username);

				// Runs only after the name has been saved, so the upload in the last setup step
				// can read it from preferences.
				getFragmentManager().beginTransaction()
						.replace(R.id.ll_setmsg_replace, new SetSexFragment())
						.commit();
			} else {
				Toast.makeText(getActivity(), "请先填写昵称", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;

		default:

			break;
		}

	}

}
