/*
 * Shows a promotional image and, when it is tapped, the matching web page in an embedded WebView.
 * connectNetWork requests a URL from the server and, on status 1, stores a page address and an
 * image address, then loads the image into iv_bg. The click listeners set in onResume either swap
 * the image for the WebView or go to ShowHomeActivity. MyWebViewClient shows a progress dialog
 * while pages load and keeps followed links inside the WebView.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {
	private ImageView iv_bg,iv_close;
	private WebView wv;
	private ProgressDialog progressDialog;
	/**
	 * These are static, so they are shared by every instance. They keep the addresses from the
	 * latest successful fetch for as long as the process lives.
	 */
	private static String h5_url,vendor_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		iv_bg=findViewById(R.id.iv_bg);		
		iv_close=findViewById(R.id.iv_close);
		wv=findViewById(R.id.WV);
		connectNetWork();
	}

	/**
	 * 联网获取数据
	 */
	private void connectNetWork(){
		HttpUtils conn = new HttpUtils();
		conn.send(HttpRequest.HttpMethod.GET, Url.URL_JPUSH, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> resp) {//拿到服务端数据resp
				
				String json = resp.result;//服务端是Json格式
				try {
					JSONObject obj = new JSONObject(json);
					int status = obj.getInt("status");
					// A status other than 1 leaves the image and the page address unchanged. A
					// reply that is not JSON is only logged.
					if (status == 1) {
						h5_url = obj.getString("h5_url");
						vendor_url = obj.getString("vendor_url");
						
						BitmapUtils bm = new BitmapUtils(getApplicationContext());
						bm.display(iv_bg, vendor_url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The listeners are set again on every resume, and each new one replaces the one before.
		iv_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_bg.setVisibility(View.GONE);
				iv_close.setVisibility(View.GONE);
				
				// The web settings are applied on each tap, before the page is loaded, so
				// JavaScript and the custom client are in place for the first request.
				wv.setBackgroundColor(Color.TRANSPARENT);// 设置webView的背景对象为透明,加载网页时候无黑底
				wv.setWebViewClient(new MyWebViewClient());// 以Dialog
				// 使用软件渲染
				wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				WebSettings webSettings = wv.getSettings();
				webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
				webSettings.setJavaScriptEnabled(true);// 设置webview支持JS技术
				// When offline, the image and close button stay hidden and only a toast is shown.
				if (CommonUtil.isNetworkAvailable(TestActivity.this) == 0) {
					Toast.makeText(TestActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					wv.setVisibility(View.VISIBLE);
					wv.loadUrl(h5_url);// Url地址
				}
			}
			
		});
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TestActivity.this.finish();
				Intent intent=new Intent(TestActivity.this, ShowHomeActivity.class);
				startActivity(intent);
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, and then the home screen is opened in its
		// place.
		super.onBackPressed();
		Intent intent=new Intent(TestActivity.this, ShowHomeActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 以Dialog形式显示广告页
	 * 
	 */
	class MyWebViewClient extends WebViewClient {

		public MyWebViewClient() {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The null check makes sure only one dialog is shown while a page loads, even across
			// redirects. onPageFinished dismisses it and sets it back to null, so the next load
			// shows a fresh dialog.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(TestActivity.this);
				progressDialog
						.setMessage("拼命加载数据中..");
				progressDialog.show();
				// The WebView is disabled while the dialog is up and enabled again when the page
				// finishes.
				wv.setEnabled(false);// wv不响应事件
				wv.setBackgroundColor(Color.TRANSPARENT);// 设置webView的背景对象为透明,加载网页时候无黑底
			}
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
				wv.setEnabled(true);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every followed link in this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;	
		}
	}
}
