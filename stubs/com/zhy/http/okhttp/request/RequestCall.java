// Stand-in for com.zhy.http.okhttp.request.RequestCall (okhttputils): a built request, sent by execute(callback).
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestCall {
    private final Request request;
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public Request getRequest() {
        return request;
    }

    /** The shared client, or a copy of it with this call's connect timeout. */
    public OkHttpClient getClient(OkHttpClient shared) {
        if (connTimeOut <= 0) {
            return shared;
        }
        return shared.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
    }

    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
