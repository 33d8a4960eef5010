/*
 * Shows a static layout whose only behaviour is a back button that finishes the page.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrozo.lunar.R;

/**
 * 菜单第6项的页面
 */
public class NewAddActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add);
        ImageView iv_back_newadd = findViewById(R.id.iv_back_newadd);
        iv_back_newadd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_newadd:
                finish();
                break;
        }
    }
}
