/*
 * Lets the user change their password by typing the old one and the new one twice, each field with
 * a checkbox that shows or hides its text. The button runs checkPwd, which requires all three
 * fields to be filled and the two new entries to match before calling changePwd. changePwd checks
 * the network, sends the encoded passwords with the stored uid in a GET request, and on a reply
 * shows either a success message or the server's notice and closes the screen.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.fragment.SettingPwdFragment;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 修改密码
 * 
 */
public class UpdatePwdActivity extends Activity implements View.OnClickListener{
	private ImageView img_UpdateBack;
	private Button btn_UpdatePwd;
	private HttpUtils utils;
	private EditText et_oldPwd,et_newPwd,et_againNewPwd;
	private CheckBox cb_isshow_psw1,cb_isshow_psw2,cb_isshow_psw3; 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void init() {
		et_oldPwd=findViewById(R.id.et_inputOldPwd);
		et_newPwd=findViewById(R.id.et_inputNewPwd);
		et_againNewPwd=findViewById(R.id.et_inputAgainNewPwd);
		cb_isshow_psw1=findViewById(R.id.cb_isshow_psw1);
		cb_isshow_psw2=findViewById(R.id.cb_isshow_psw2);
		cb_isshow_psw3=findViewById(R.id.cb_isshow_psw3);
		img_UpdateBack=findViewById(R.id.img_UpdatePwdBack);
		btn_UpdatePwd=findViewById(R.id.btn_UpdatePwd);
		img_UpdateBack.setOnClickListener(this);
		btn_UpdatePwd.setOnClickListener(this);
		
		
		// The three checkbox listeners differ only in the field they change. When checked, the
		// field shows plain text; when unchecked, it is set back to masked text.
		cb_isshow_psw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					//   显示为普通字符串
					et_oldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	            } else {
	            	///   设置为密码显示格式
	            	et_oldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	            }
	     
	     // Changing the input type can move the cursor, so it is put back at the end of the
	     // existing text.
	     CharSequence text = et_oldPwd.getText();
	        //  设置光标位置
	        if (text instanceof Spannable) {
	            Spannable spanText = (Spannable) text;
	            Selection.setSelection(spanText, text.length());
	        }
			}
		});
		
		cb_isshow_psw2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					//   显示为普通字符串
					 et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	            } else {
	            	///   设置为密码显示格式
	            	et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	            }
	     
	     CharSequence text = et_newPwd.getText();
	        //  设置光标位置
	        if (text instanceof Spannable) {
	            Spannable spanText = (Spannable) text;
	            Selection.setSelection(spanText, text.length());
	        }
			}
		});
		
		
		cb_isshow_psw3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					//   显示为普通字符串
					et_againNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	            } else {
	            	///   设置为密码显示格式
	            	et_againNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	            }
	     
	     CharSequence text = et_againNewPwd.getText();
	        //  设置光标位置
	        if (text instanceof Spannable) {
	            Spannable spanText = (Spannable) text;
	            Selection.setSelection(spanText, text.length());
	        }
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_UpdatePwdBack:
			finish();
			break;
		case R.id.btn_UpdatePwd:
			checkPwd();
			break;

		default:
			break;
		}
	}
	
	
	
	/**
	 * 检查密码
	 */
	private void checkPwd() {
		// The fields are trimmed, so spaces alone count as empty, and leading or trailing spaces
		// are never part of what is sent.
		String oldPwd=et_oldPwd.getText().toString().trim();
		String newPwd=et_newPwd.getText().toString().trim();
		String againNewPwd=et_againNewPwd.getText().toString().trim();
		if(TextUtils.isEmpty(oldPwd)||TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(againNewPwd)){
			Toast.makeText(UpdatePwdActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
		}else{
			// The match check is exact and case-sensitive, and it runs on the trimmed values.
			if(newPwd.equals(againNewPwd)){
				changePwd(oldPwd,newPwd);
			}else{
				Toast.makeText(UpdatePwdActivity.this, "两次密码不一致，请重新确认", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * 修改密码
	 * @param newPassword
	 */
	private void changePwd(String oldPassword,String newPassword){
		// A return value of 0 is treated as offline, and no request is made.
		if (CommonUtil.isNetworkAvailable(UpdatePwdActivity.this) == 0) {
			Toast.makeText(UpdatePwdActivity.this, "网络不可用！", Toast.LENGTH_SHORT).show();
		} else {
			utils=new HttpUtils();
			// If no uid is stored, "0" is sent.
			String uid = SharedPreferencesUtils.getString(UpdatePwdActivity.this, "uid","0");
			// Both passwords go through SettingPwdFragment.encode before being placed in the
			// query, and type is always 2.
			utils.send(HttpRequest.HttpMethod.GET, Url.URL_CHANGE_PASSWORD+"?uid="+uid+"&password="+SettingPwdFragment.encode(oldPassword)+"&newpassword="+SettingPwdFragment.encode(newPassword)+"&type="+2, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A transport failure shows a toast and leaves the screen open, so the user
					// can retry.
					Toast.makeText(UpdatePwdActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject object = new JSONObject(arg0.result);
						int status = object.getInt("status");
						// The notice field is optional. If it is missing, the failure toast has
						// empty text.
						String returnMsg = "";
						if (object.has("notice")) {
							returnMsg = object.getString("notice");
						}
						// Both outcomes close the screen. Only the message differs: a fixed
						// success text for status 1, or the server's notice for any other status.
						if (status == 1) {//修改成功
							Toast.makeText(UpdatePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							UpdatePwdActivity.this.finish();
						} else {//修改失败
							Toast.makeText(UpdatePwdActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
							UpdatePwdActivity.this.finish();
						}
					} catch (JSONException e) {
						// A reply that is not JSON is only logged, and the screen stays open with
						// no message.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
