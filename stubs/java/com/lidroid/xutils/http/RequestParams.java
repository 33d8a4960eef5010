// Stand-in for xUtils 2's RequestParams.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Stand-in for xUtils 2's RequestParams: query string parameters, added to the URL, and body parameters, sent as
 * a form body with POST.
 */
public class RequestParams {
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The okhttp3 request for these parameters; HttpUtils sends it. */
    public Request toRequest(HttpRequest.HttpMethod method, String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] param : queryParams) {
            urlBuilder.addQueryParameter(param[0], param[1]);
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (method == HttpRequest.HttpMethod.POST) {
            FormBody.Builder body = new FormBody.Builder();
            for (String[] param : bodyParams) {
                body.add(param[0], param[1] == null ? "" : param[1]);
            }
            builder.post(body.build());
        }
        return builder.build();
    }
}
