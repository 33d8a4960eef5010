/*
 * Asks a yes/no question with a radio group, saves the answer as "0" or "1" under question1, and
 * branches the setup flow: "0" goes on to the second question and "1" skips straight to the third.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

/**
 * 设置第一个问题Fragment
 * 
 */
public class SetQuestiononeFragment extends Fragment implements View.OnClickListener {

	private Button bt_in_setquestionone_next;
	private RadioGroup rg_yesorno;
	/**
	 * Defaults to "0", so pressing next without choosing an answer leads to the second question.
	 */
	private String myesorno = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setquestionone, null);
		init(view);
		return view;
	}

	private void init(View view) {
		bt_in_setquestionone_next = (Button) view
				.findViewById(R.id.bt_in_setquestionone_next);
		bt_in_setquestionone_next.setOnClickListener(this);
		rg_yesorno = view.findViewById(R.id.rg_yesorno);
		rg_yesorno
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int checked = group.getCheckedRadioButtonId();
						// Finds the checked button in the inflated view; a label equal to 有 gives
						// "0" and any other label gives "1".
						RadioButton rb = (RadioButton) view
								.findViewById(checked);
						CharSequence yesorno = rb.getText();
						myesorno = yesorno.toString().equals("有") ? "0" : "1";
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_in_setquestionone_next:
			SharedPreferencesUtils.saveString(getActivity(), "question1",
					myesorno);
			// This branch decides whether question2 is written at all: on the "1" path it keeps
			// any value saved earlier, or stays unset and is uploaded as an empty string.
			if (myesorno.equals("0")) {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.ll_setmsg_replace,
								new SetQuestiontwoFragment()).commit();
			} else {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.ll_setmsg_replace,
								new SetQuestionthreeFragment()).commit();
			}
			break;

		default:
			break;
		}

	}

}
