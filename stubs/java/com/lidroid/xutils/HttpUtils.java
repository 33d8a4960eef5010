// Stand-in for xUtils 2's HttpUtils.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Stand-in for xUtils 2's HttpUtils: sends GET and POST requests and downloads files through okhttp3, and calls the
 * RequestCallBack back on the main thread. A status of 300 or more is a failure, as in xUtils.
 */
public class HttpUtils {
    static final OkHttpClient client = new OkHttpClient();

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    /**
     * Unlike xUtils, which returns a handler for cancelling the request and retries failed
     * requests, this stub returns nothing and does not retry. It also calls only onSuccess or
     * onFailure, never onStart or onLoading.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     RequestCallBack<String> callBack) {
        enqueue(method, url, params, null, callBack);
    }

    /** Saves the body of a GET of url in the file target. */
    public void download(String url, String target, RequestCallBack<File> callBack) {
        enqueue(HttpRequest.HttpMethod.GET, url, new RequestParams(), new File(target), callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> void enqueue(HttpRequest.HttpMethod method, String url, RequestParams params, final File target,
                             final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = params.toRequest(method, url);
        } catch (final IllegalArgumentException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                }
            });
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String status = response.code() + " " + response.message();
                if (response.code() >= 300) {
                    response.close();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(status, null), status);
                        }
                    });
                    return;
                }
                Object result;
                if (target == null) {
                    result = response.body().string();
                } else {
                    BufferedSink sink = Okio.buffer(Okio.sink(target));
                    sink.writeAll(response.body().source());
                    sink.close();
                    response.close();
                    result = target;
                }
                final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            }
        });
    }
}
