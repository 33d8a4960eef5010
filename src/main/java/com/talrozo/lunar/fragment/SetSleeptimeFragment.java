/*
 * Shows a TimePicker preset to the stored bedtime under "setstarttime", with "22:00" when none is
 * stored. The picker's change listener copies each new time into the two fields. On next, the time
 * is saved as "hour:minute" only if the picker was moved, and SetUptimeFragment replaces this
 * screen in ll_setmsg_replace.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

public class SetSleeptimeFragment extends Fragment implements View.OnClickListener{
    private Button bt_in_setsleeptime_next;
    private TimePicker tp_settime;
    private int mhourOfDay = -1; // -1: 没动过（0 是午夜那一小时）
    private int mminute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_setsleeptime, null);
        init(view);
        return view;
    }
    private void init(View view) {
        tp_settime = view.findViewById(R.id.tp_settime);
        // 打开时显示已保存的时间（与 TargetActivity 的默认值相同），不动就不改
        String[] setstarttimes = SharedPreferencesUtils.getString(getActivity(), "setstarttime", "22:00").split(":");
        // "22:00" splits into "22" and "00", and Integer.valueOf gives 22 and 0.
        tp_settime.setCurrentHour(Integer.valueOf(setstarttimes[0]));
        tp_settime.setCurrentMinute(Integer.valueOf(setstarttimes[1]));
        // The listener is attached after the preset, so loading the saved time is not counted as a
        // change and mhourOfDay stays -1.
        tp_settime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mhourOfDay = hourOfDay;
                mminute = minute;
            }
        });
        bt_in_setsleeptime_next = view.findViewById(R.id.bt_in_setsleeptime_next);
        bt_in_setsleeptime_next.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_in_setsleeptime_next:
            // If the picker was never moved, the stored value is left as it was.
            if(mhourOfDay!=-1){
                // Neither part is zero-padded: 7:05 is saved as "7:5", which init reads back as 7
                // and 5.
                SharedPreferencesUtils.saveString(getActivity(), "setstarttime", mhourOfDay+":"+mminute);
            }
            getFragmentManager().beginTransaction().replace(R.id.ll_setmsg_replace, new SetUptimeFragment()).commit();
            break;
        default:
            break;
        }
    }

}
