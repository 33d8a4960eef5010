/*
 * Third step of a question sequence. A two-choice radio group is mapped to "0" or "1" and held in
 * myesorno. When Next is tapped, the value is saved under "isnum" and SetQuestionfourFragment
 * replaces this fragment in ll_setmsg_replace.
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
 * 设置第三个问题Fragment
 * 
 */
public class SetQuestionthreeFragment extends Fragment implements View.OnClickListener {

	private Button bt_in_setquestionthree_next;
	private RadioGroup rg_isnum;
	/**
	 * "0" for 有 and "1" otherwise, as in question one; "0" when the group is left untouched.
	 */
	private String myesorno = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root view's layout_ attributes are not
		// applied from the container.
		View view = inflater.inflate(R.layout.fragment_setquestionthree, null);
		init(view);
		return view;
	}

	private void init(View view) {
		bt_in_setquestionthree_next = (Button) view
				.findViewById(R.id.bt_in_setquestionthree_next);
		bt_in_setquestionthree_next.setOnClickListener(this);
		rg_isnum = view.findViewById(R.id.rg_isnum);
		rg_isnum.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = group.findViewById(checkedId);
				// The mapping goes by the button's visible text: only the text "有" gives "0", and
				// any other label gives "1".
				myesorno = rb.getText().toString().equals("有") ? "0" : "1";
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_in_setquestionthree_next:
			// 保存数据，SetQuestionfourFragment上传为surveytwo
			SharedPreferencesUtils.saveString(getActivity(), "isnum", myesorno);
			// No addToBackStack is called, so Back does not return to this question once Next has
			// been pressed.
			getFragmentManager().beginTransaction()
					.replace(R.id.ll_setmsg_replace, new SetQuestionfourFragment())
					.commit();
			break;

		default:
			break;
		}
	}

}
