/*
 * Shows a dream text and its readings, both passed in the starting intent. "input_dream" is shown
 * as is. "json" is parsed, and each entry of its data array is appended as a title followed by its
 * content.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrozo.lunar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解梦结果：显示输入的梦境（input_dream）和DreamFragment传来的api/oneiromancy结果（json）
 */
public class DreamResultActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_result);
        ImageView iv_back_dream_result = findViewById(R.id.iv_back_dream_result);
        TextView tv_input_dream = findViewById(R.id.tv_input_dream);
        TextView tv_dream_result = findViewById(R.id.tv_dream_result);
        iv_back_dream_result.setOnClickListener(this);
        Intent intent = getIntent();
        tv_input_dream.setText(intent.getStringExtra("input_dream"));
        try {
            // DreamFragment只在status为1时打开本页，data中每个关键词一条解梦（title, content）
            JSONArray data = new JSONObject(intent.getStringExtra("json")).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject reading = data.getJSONObject(i);
                // Entries are separated by a blank line, e.g. two entries give "T1\nC1\n\nT2\nC2".
                if (i > 0) {
                    tv_dream_result.append("\n\n");
                }
                tv_dream_result.append(reading.getString("title") + "\n" + reading.getString("content"));
            }
        } catch (JSONException e) {
            // On a parse error, entries already appended stay shown, the rest are dropped, and the
            // user sees no error.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_dream_result:
                finish();
                break;
        }
    }
}
