/*
 * The last setup step: the user picks a number from 0 to 7, and then every answer the earlier
 * steps saved in shared preferences is uploaded together with that pick, and SceneCardActivity
 * opens. The picker listener updates checkedday, and uploadProfile reads it when finish is
 * pressed, so the upload sends whatever was selected at the moment of the click. The request runs
 * asynchronously and reports only failures or a reply status other than 1.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.SceneCardActivity;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.PickerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置第四个问题Fragment
 * 
 */
public class SetQuestionfourFragment extends Fragment implements
		View.OnClickListener {

	private Button bt_in_finish;
	private PickerView pv_question;
	/**
	 * Starts as "4", so finishing without moving the picker sends that value; each selection
	 * replaces it with the chosen entry's text.
	 */
	private String checkedday = "4";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setquestionfour, null);
		init(view);
		return view;
	}

	private void init(View view) {
		bt_in_finish = view.findViewById(R.id.bt_in_finish);
		bt_in_finish.setOnClickListener(this);

		pv_question = view.findViewById(R.id.pv_question);
		List<String> days = new ArrayList<String>();
		// Builds the eight entries "0" through "7" as strings, the same form in which the pick is
		// later sent as surveytwolist.
		for (int i = 0; i <= 7; i++) {
			days.add(i + "");
		}

		pv_question.setData(days);
		// 选中回调
		pv_question.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				checkedday = text;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_in_finish:
			// 连接网络，上传数据
			uploadProfile();
			// uploadProfile only starts an asynchronous request. The activity finishes and
			// SceneCardActivity opens without waiting; a failed or refused upload is shown as a toast.
			getActivity().finish();

			// 跳转到SceneCardActivity
			Intent intent = new Intent(getActivity(), SceneCardActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}

	}

	/**
	 * 把信息上传到服务器
	 */
	private void uploadProfile() {

		// Any value an earlier step never saved falls back to an empty string, or to 0 for gender,
		// and is sent that way.
		String uid = SharedPreferencesUtils.getString(getActivity(), "uid", "");
		String code = SharedPreferencesUtils
				.getString(getActivity(), "code", "");
		String username = SharedPreferencesUtils.getString(getActivity(),
				"username", "");
		String birthday = SharedPreferencesUtils.getString(getActivity(),
				"birthday", "");
		int gender = SharedPreferencesUtils.getInt(getActivity(), "gender", 0);
		String setstarttime = SharedPreferencesUtils.getString(getActivity(),
				"setstarttime", "");
		String setendtime = SharedPreferencesUtils.getString(getActivity(),
				"setendtime", "");
		String question1 = SharedPreferencesUtils.getString(getActivity(),
				"question1", "");
		String question2 = SharedPreferencesUtils.getString(getActivity(),
				"question2", "");
		String isnum = SharedPreferencesUtils.getString(getActivity(), "isnum","");

		String weight = SharedPreferencesUtils.getString(getActivity(),"weight", "");
		// Removes the kg unit so only the number is sent, for example "65kg" becomes "65"; replace
		// removes every "kg" in the text, not just the one at the end.
		if(weight.endsWith("kg")){
			weight =weight.replace("kg", "");
		}
		
		// This log builds a query-string view of the values for reading only; the request itself
		// sends them as POST body fields.
		LogClass.d("上传首次个人信息填写:"+Url.URL_UPDATE_PROFILE + "?uid=" + uid + "&username="+username+"&birthday="+birthday+
				"&gender="+gender+"&weight="+weight+"&setstarttime"+setstarttime+"&setendtime"+setendtime+"&surveyone="+question1+"&surveyonelist="+
				question2 + "&surveytwo="+isnum + "&surveytwolist="+checkedday );
		
		// 回调时本页已关闭，用应用的 Context 提示
		final Context context = getActivity().getApplicationContext();
		HttpUtils conn = new HttpUtils();
		// The answers are sent under different names than their preference keys: question1 as
		// surveyone, question2 as surveyonelist, isnum as surveytwo and the picker value as
		// surveytwolist.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("code", code);
		params.addBodyParameter("username", username);
		params.addBodyParameter("birthday", birthday);
		params.addBodyParameter("gender", gender + "");
		params.addBodyParameter("weight", weight);
		params.addBodyParameter("setstarttime", setstarttime);
		params.addBodyParameter("setendtime", setendtime);
		params.addBodyParameter("surveyone", question1);
		params.addBodyParameter("surveyonelist", question2);
		params.addBodyParameter("surveytwo", isnum);
		params.addBodyParameter("surveytwolist", checkedday);

		conn.send(HttpRequest.HttpMethod.POST, Url.URL_UPDATE_PROFILE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							// A status other than 1 shows the server's notice; success shows
							// nothing, because the user has already moved on to SceneCardActivity.
							if (object.getInt("status") != 1) {
								Toast.makeText(context, object.getString("notice"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// An unreadable reply is only printed, so the user gets no message for
							// it.
							e.printStackTrace();
						}
					}
				});

	}

}
