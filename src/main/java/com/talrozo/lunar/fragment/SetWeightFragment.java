/*
 * Sets up a RulerView from 10 to 150 so the user can pick a weight, and shows the picked value in
 * tv_show_weight. The stored "gender" decides the ruler's origin value and the default weight. The
 * weight field tracks the ruler through its change listener. The next button saves that field as
 * text with a "KG" suffix under "weight" and opens SetBirthdayFragment.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.RulerView;

public class SetWeightFragment extends Fragment implements View.OnClickListener{
    private Button bt_in_setweight_next;
    private RulerView rv_ruler;
    private TextView tv_show_weight;
    /**
     * The value saved on next; it changes only through the gender choice in init or a ruler move.
     */
    private int weight = 70;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setweight, null);
        init(view);
        return view;
    }
    private void init(View view) {
        bt_in_setweight_next = view.findViewById(R.id.bt_in_setweight_next);
        tv_show_weight = view.findViewById(R.id.tv_show_weight);
        rv_ruler = view.findViewById(R.id.rv_ruler);
        bt_in_setweight_next.setOnClickListener(this);
        rv_ruler.setStartValue(10);
        rv_ruler.setEndValue(150);
        rv_ruler.setPartitionWidthInDP(41.0f);
        rv_ruler.setPartitionValue(5);
        rv_ruler.setSmallPartitionCount(5);
        rv_ruler.setValue(50);
        // 0-女 1-男
        if(SharedPreferencesUtils.getInt(getActivity(), "gender", 0)==0){
//            女的 50 
            rv_ruler.setOriginValue(weight = 50);
        }else{
//           男的70 
            rv_ruler.setOriginValue(70);
        }
        rv_ruler.setValueChangeListener(new RulerView.OnValueChangeListener() {

            @Override
            public void onValueChange(int tens, int units) {
                // tens + units is integer addition done before the string append, so 60 and 5 show
                // "65KG", not "605KG".
                tv_show_weight.setText(tens + units + "KG");
                weight = tens+units;
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_in_setweight_next:
            // Unlike gender, the weight is stored as a string with the unit, e.g. "70KG".
            SharedPreferencesUtils.saveString(getActivity(), "weight", weight+"KG");
            getFragmentManager().beginTransaction().replace(R.id.ll_setmsg_replace, new SetBirthdayFragment()).commit();
            break;
        default:
            break;
        }
    }

}
