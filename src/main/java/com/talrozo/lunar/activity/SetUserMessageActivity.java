/*
 * Begins first-login profile entry by placing SetNameFragment in ll_setmsg_replace; this activity
 * does nothing further itself.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talrozo.lunar.R;
import com.talrozo.lunar.fragment.SetNameFragment;

/**
 * 首次登录填写个人信息：各步骤Fragment依次替换到ll_setmsg_replace中
 */
public class SetUserMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_message);
        // The transaction is not added to the back stack, so back leaves the activity.
        getFragmentManager().beginTransaction().replace(R.id.ll_setmsg_replace, new SetNameFragment()).commit();
    }
}
