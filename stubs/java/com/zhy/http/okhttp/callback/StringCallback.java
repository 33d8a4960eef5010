// Stand-in for okhttputils' StringCallback.
package com.zhy.http.okhttp.callback;

import okhttp3.Request;

/**
 * Stand-in for okhttputils' StringCallback: told on the main thread of the body text of a request, or of why it
 * failed.
 */
public abstract class StringCallback {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
