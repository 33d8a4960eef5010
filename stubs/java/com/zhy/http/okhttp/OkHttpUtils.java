// Stand-in for okhttputils' OkHttpUtils.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' OkHttpUtils: builds a GET (parameters in the query string) or a POST (parameters as a
 * form body), sends it with okhttp3 and calls the StringCallback back on the main thread. A status outside 200..299
 * is an error. With debug(tag) on, requests and answers go to the Android log under that tag.
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private String debugTag;

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpUtils debug(String tag) {
        debugTag = tag;
        return this;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private final List<String[]> params = new ArrayList<String[]>();

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addParams(String key, String val) {
            params.add(new String[]{key, val});
            return this;
        }

        public RequestCall build() {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) {
                if (post) {
                    form.add(param[0], param[1]);
                } else {
                    urlBuilder.addQueryParameter(param[0], param[1]);
                }
            }
            Request.Builder request = new Request.Builder().url(urlBuilder.build());
            if (post) {
                request.post(form.build());
            }
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Unlike okhttputils, this stub calls only onResponse or onError on the callback, never
         * onBefore, onAfter or inProgress, and the returned call cannot be cancelled.
         */
        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            final String tag = getInstance().debugTag;
            if (tag != null) {
                Log.d(tag, request.method() + " " + request.url());
            }
            getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (tag != null) {
                        Log.d(tag, request.url() + " failed", e);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(request, e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String body = response.body().string();
                    final int code = response.code();
                    if (tag != null) {
                        Log.d(tag, request.url() + " -> " + code + " " + body);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                callback.onResponse(body);
                            } else {
                                callback.onError(request, new IOException("HTTP " + code));
                            }
                        }
                    });
                }
            });
        }
    }
}
