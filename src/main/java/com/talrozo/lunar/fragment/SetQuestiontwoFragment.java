/*
 * Shows six checkboxes and, when next is pressed, turns the checked ones into a comma-separated
 * list of the indexes 0 to 5. The list is saved under question2, and the flow moves on to the
 * third question.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

/**
 * 设置第二个问题Fragment
 * 
 */
public class SetQuestiontwoFragment extends Fragment implements View.OnClickListener {

	private Button bt_in_setquestiontwo_next;
	private CheckBox cb_noise;
	private CheckBox cb_anxiet;
	private CheckBox cb_unwell;
	private CheckBox cb_future;
	private CheckBox cb_temperature;
	private CheckBox cb_light;

	/**
	 * Only the first box adds its index without a comma in front; every later box adds a comma
	 * before its index.
	 */
	private String mchecked = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setquestiontwo, null);
		init(view);
		return view;
	}

	private void init(View view) {
		bt_in_setquestiontwo_next = (Button) view
				.findViewById(R.id.bt_in_setquestiontwo_next);
		bt_in_setquestiontwo_next.setOnClickListener(this);

		cb_noise = view.findViewById(R.id.cb_noise);
		cb_anxiet = view.findViewById(R.id.cb_anxiet);
		cb_unwell = view.findViewById(R.id.cb_unwell);
		cb_future = view.findViewById(R.id.cb_future);
		cb_temperature = view.findViewById(R.id.cb_temperature);
		cb_light = view.findViewById(R.id.cb_light);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_in_setquestiontwo_next:
			// Worked example: with noise, future and light checked, the list becomes "0,3,5".
			if (cb_noise.isChecked()) {
				mchecked += "0";
			}
			if (cb_anxiet.isChecked()) {
				mchecked += ",1";
			}
			if (cb_unwell.isChecked()) {
				mchecked += ",2";
			}
			if (cb_future.isChecked()) {
				mchecked += ",3";
			}
			if (cb_temperature.isChecked()) {
				mchecked += ",4";
			}
			if (cb_light.isChecked()) {
				mchecked += ",5";
			}
			// 没选第一项时去掉开头的逗号："1,3" 而不是 ",1,3"
			if (mchecked.startsWith(",")) {
				mchecked = mchecked.substring(1);
			}
			// 保存数据
			SharedPreferencesUtils.saveString(getActivity(), "question2",
					mchecked);

			// The flow moves on even when no box is checked; an empty string is then saved as
			// question2.
			getFragmentManager().beginTransaction()
					.replace(R.id.ll_setmsg_replace, new SetQuestionthreeFragment())
					.commit();
			break;

		default:
			break;
		}
	}

}
