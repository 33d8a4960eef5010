/*
 * Lets the user pick a birth date, saves it as formatted text in shared preferences under
 * "birthday", and moves the setup flow on to the sleep-time step. The date picker's listener
 * stores the chosen year, month and day in fields, and the next button reads them.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

/**
 * 设置生日Fragment
 * 
 */
public class SetBirthdayFragment extends Fragment implements View.OnClickListener {

	private DatePicker dp_setbirthday;
	private Button bt_in_setbirthday_next;
	/**
	 * Stays 0 until the picker reports a change, and the click handler uses this to detect an
	 * untouched picker, so the preset 1990-01-01 is never saved by itself.
	 */
	private int myear = 0;
	private int mmonthOfYear;
	private int mdayOfMonth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_setbirthday, null);
		init(view);
		return view;
	}

	private void init(View view) {
		dp_setbirthday = view.findViewById(R.id.dp_setbirthday);
		dp_setbirthday.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
			// 记录选择的日期
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				myear = year;
				// DatePicker months start at zero, so one is added: picking March gives 2 from the
				// picker and 3 in the saved text.
				mmonthOfYear = monthOfYear + 1;
				mdayOfMonth = dayOfMonth;
			}
		});

		bt_in_setbirthday_next = view.findViewById(R.id.bt_in_setbirthday_next);
		bt_in_setbirthday_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_in_setbirthday_next:
			// 保存数据到sp
			if (myear != 0) {
				// The numbers are joined with the year, month and day characters, so 15 March 1990
				// is saved as 1990年3月15日.
				SharedPreferencesUtils.saveString(getActivity(), "birthday",
						myear + "年" + mmonthOfYear + "月" + mdayOfMonth + "日");
			}
			// Moves on even when nothing was saved, by replacing the contents of
			// ll_setmsg_replace, which the host layout must contain.
			getFragmentManager().beginTransaction()
					.replace(R.id.ll_setmsg_replace, new SetSleeptimeFragment())
					.commit();
			break;

		default:
			break;
		}
	}
}
