/*
 * Offers, after unbinding, either to set up the device again or to open one of two purchase pages
 * in another app. Reconnecting goes to WIFIConfigActivity and closes this page. The purchase
 * buttons leave it open, so the user returns here.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrozo.lunar.R;
import com.talrozo.lunar.url.Url;

/**
 * 解绑后：重新连接台灯或去购买
 */
public class ConnectBuyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_buy);
        ImageView iv_back_connbuy = findViewById(R.id.iv_back_connbuy);
        Button bt_connect_solar = findViewById(R.id.bt_connect_solar);
        Button bt_buy_lunar = findViewById(R.id.bt_buy_lunar);
        Button bt_buy_1kg = findViewById(R.id.bt_buy_1kg);
        iv_back_connbuy.setOnClickListener(this);
        bt_connect_solar.setOnClickListener(this);
        bt_buy_lunar.setOnClickListener(this);
        bt_buy_1kg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back_connbuy:
                finish();
                break;
            case R.id.bt_connect_solar:
                intent = new Intent(this, WIFIConfigActivity.class);
                startActivity(intent);
                // Unlike the purchase buttons, this one closes the page, so going back from the
                // setup flow does not return here.
                finish();
                break;
            case R.id.bt_buy_lunar:
                // ACTION_VIEW hands the URL to whatever app the system resolves for it; if no app
                // can handle it, startActivity throws ActivityNotFoundException, which is not
                // caught here.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url.URL_TAOBAO_LUNAR_BUY));
                startActivity(intent);
                break;
            case R.id.bt_buy_1kg:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url.URL_TAOBAO_1KG_BUY));
                startActivity(intent);
                break;
        }
    }
}
