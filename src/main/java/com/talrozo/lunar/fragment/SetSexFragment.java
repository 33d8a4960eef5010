/*
 * Lets the user pick a gender by tapping one of two images and saves the choice for the next setup
 * screens. checkedMan and checkedWomen swap the images' background drawables and keep the two
 * flags opposite. The next button reads only iswomen: it stores 0 under "gender" when it is true
 * and 1 otherwise, then puts SetWeightFragment into ll_setmsg_replace. Because iswomen starts
 * true, pressing next without tapping saves 0. SetWeightFragment reads this key to pick its
 * starting weight.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talrozo.lunar.R;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

public class SetSexFragment extends Fragment implements View.OnClickListener{
//    0-女1-男
    private boolean isman = false;
    private boolean iswomen = true;
    private Button bt_in_setsex_next;
    private ImageView iv_man_checked;
    private ImageView iv_women_checked;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setsex, null);
        init(view);
        return view;
    }
    private void init(View view) {
        iv_women_checked = view.findViewById(R.id.iv_women_checked);
        iv_man_checked = view.findViewById(R.id.iv_man_checked);
        bt_in_setsex_next = view.findViewById(R.id.bt_in_setsex_next);
        bt_in_setsex_next.setOnClickListener(this);
        iv_women_checked.setOnClickListener(this);
        iv_man_checked.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_women_checked:
            checkedWomen();
            break;
        case R.id.iv_man_checked:
            checkedMan();
            break;
        case R.id.bt_in_setsex_next:
            // Only iswomen is tested, so 0 is saved for the default or a tap on the female image,
            // and 1 only after the male image was the last one tapped.
            if(iswomen){
                SharedPreferencesUtils.saveInt(getActivity(), "gender", 0);
            } else {
                isman = true;
                SharedPreferencesUtils.saveInt(getActivity(), "gender", 1);
            }
            // replace removes this fragment's view from the container, and nothing is added to the
            // back stack here.
            getFragmentManager().beginTransaction().replace(R.id.ll_setmsg_replace, new SetWeightFragment()).commit();
            break;
        default:
            break;
        }
    }

    /**
     * Both branches apply the same pair of drawables, so either one gives the male-selected look;
     * if the male choice is already active neither runs and only the flags are rewritten.
     */
    private void checkedMan() {
//        首次点击
        if(!isman){
            iv_man_checked.setBackgroundResource(R.drawable.iphone_man_checked);
            iv_women_checked.setBackgroundResource(R.drawable.iphone_women_check);
        }
// 男未选中---女选中的状态--选中男---取消女
        if(iswomen){
            iv_women_checked.setBackgroundResource(R.drawable.iphone_women_check);
            iv_man_checked.setBackgroundResource(R.drawable.iphone_man_checked);
        }
// 设置 男选中，女未选中
        isman = true;
        iswomen = false;
    }
    /**
     * Mirrors checkedMan: a tap on the already-chosen female image changes no drawable.
     */
    private void checkedWomen() {
//        首次点击
        if(!iswomen){
            iv_women_checked.setBackgroundResource(R.drawable.iphone_woman_checked);
            iv_man_checked.setBackgroundResource(R.drawable.iphone_man_check);
        }
// 女未选中---男选中的状态--选中女---取消男
        if(isman){
            iv_man_checked.setBackgroundResource(R.drawable.iphone_man_check);
            iv_women_checked.setBackgroundResource(R.drawable.iphone_woman_checked);
        }
// 设置 女选中，男未选中
        isman = false;
        iswomen = true;
    }
    
    
}
