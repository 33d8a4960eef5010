/*
 * Lets the user type a dream and look up its interpretation from a web service. A search with text
 * shows a progress dialog, waits 1.5 seconds, then sends the trimmed text. A reply with status "1"
 * opens DreamResultActivity with the raw JSON and the query. Any other status, a parse error or a
 * network failure swaps the search panel for the error panel, and the restart button swaps them
 * back.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.DreamResultActivity;
import com.talrozo.lunar.activity.SceneCardActivity;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.LogClass;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamFragment extends Fragment implements View.OnClickListener {


    private EditText et_dream_input;
    private RelativeLayout rl_err_result;
    private RelativeLayout rl_search_dream;
    /**
     * Main-thread Handler used only to delay the search request.
     */
    private Handler mHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dream, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shows the host's card list again when this view goes away. It reaches the list through a
        // static field, so SceneCardActivity must have set rv_sm_card first.
        SceneCardActivity.rv_sm_card.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {
        et_dream_input = view.findViewById(R.id.et_dream_input);
        Button bt_dream_search = view.findViewById(R.id.bt_dream_search);
        Button bt_restart_dream = view.findViewById(R.id.bt_restart_dream);

        rl_err_result = view.findViewById(R.id.rl_err_result);
        rl_search_dream = view.findViewById(R.id.rl_search_dream);

        bt_dream_search.setOnClickListener(this);
        bt_restart_dream.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_dream_search:
                // Trimmed, so input made only of spaces counts as empty and gets the toast.
                final String input_dream = et_dream_input.getText().toString().trim();
                if (TextUtils.isEmpty(input_dream)){
                    Toast.makeText(getActivity(),"梦境空空如也，如何解？",Toast.LENGTH_SHORT).show();
                }else {
                    final ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setMessage("周公正在为您解梦中...");
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    // The dialog covers the fixed 1500 ms delay and is dismissed right after
                    // searchResult returns, as soon as the request is handed off and not when the
                    // reply arrives.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchResult(input_dream);
                            progress.dismiss();
                        }
                    },1500);
                }
                break;
            case R.id.bt_restart_dream:
                // Restores the search panel hidden after a failed lookup. The typed text stays in
                // the field.
                rl_err_result.setVisibility(View.GONE);
                rl_search_dream.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void searchResult(final String input_dream) {
        HttpUtils utils = new HttpUtils();
        // Uri.encode percent-escapes the text, so spaces, Chinese characters, & and = cannot break
        // the query string.
        utils.send(HttpRequest.HttpMethod.GET, Url.URL_DREAM+"?dream="+Uri.encode(input_dream),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The user may have left this screen before the reply arrived.
                        if (!isAdded()) {
                            return;
                        }
                        String result = responseInfo.result;
                        LogClass.d("dream", result);
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.getString("status");
                            // Called only to require the key: a reply without "notice" throws and
                            // shows the error panel.
                            json.getString("notice");
                            // Only status "1" counts as a hit. Every other value shows the error
                            // panel.
                            if(TextUtils.equals(status,"1")){
                                Intent intent = new Intent(getActivity(), DreamResultActivity.class);
                                intent.putExtra("json",result);
                                intent.putExtra("input_dream",input_dream);
                                startActivity(intent);
                            }else {
                                rl_err_result.setVisibility(View.VISIBLE);
                                rl_search_dream.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rl_err_result.setVisibility(View.VISIBLE);
                            rl_search_dream.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Any transport failure shows the same error panel as a bad reply.
                        rl_err_result.setVisibility(View.VISIBLE);
                        rl_search_dream.setVisibility(View.GONE);
                    }
                });
    }
}
