/*
 * Shows a help page in a WebView and picks the page by the intent's flags: exactly 1 loads the
 * voice help URL, and any other value loads the general help URL.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talrozo.lunar.R;
import com.talrozo.lunar.url.Url;

/**
 * 帮助页：flags为1（声音采集页打开）时显示声音帮助，否则显示Solar帮助
 */
public class HelperAcitity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        ImageView iv_back_helper = findViewById(R.id.iv_back_helper);
        WebView wv_helper = findViewById(R.id.wv_helper);
        iv_back_helper.setOnClickListener(this);
        // 在本webView中打开链接
        wv_helper.setWebViewClient(new WebViewClient());
        // The comparison is exact, so a flags value of 1 combined with any other bit also falls to
        // the general help page.
        if (getIntent().getFlags() == 1) {
            wv_helper.loadUrl(Url.URL_VOICE_HELP);
        } else {
            wv_helper.loadUrl(Url.URL_HELPER);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_helper:
                finish();
                break;
        }
    }
}
