// Stand-in for com.zhy.http.okhttp.OkHttpUtils (hongyangAndroid/okhttputils), which no Maven registry serves:
// only the members this app calls. The HTTP work is done by okhttp3; callbacks arrive on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFileBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private OkHttpClient client = new OkHttpClient();
    private String debugTag;

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().connectTimeout(timeout, unit).build();
    }

    /** Logs each request and its response code under the given tag. */
    public OkHttpUtils debug(String tag, boolean showResponse) {
        // showResponse is ignored, and only the method, url and status code are logged; the
        // library's flag also logs the response body.
        debugTag = tag;
        return this;
    }

    /** Sends the call; onStart runs on the calling thread, the rest on the main thread. */
    public void execute(RequestCall requestCall, Callback callback) {
        final Callback cb = callback != null ? callback : Callback.CALLBACK_DEFAULT;
        final Request request = requestCall.getRequest();
        cb.onStart(request);
        if (debugTag != null) {
            Log.d(debugTag, request.method() + " " + request.url());
        }
        requestCall.getClient(client).newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(call, e, cb);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (debugTag != null) {
                        Log.d(debugTag, response.code() + " " + request.url());
                    }
                    if (call.isCanceled()) {
                        sendFailure(call, new IOException("Canceled!"), cb);
                    } else if (!response.isSuccessful()) {
                        sendFailure(call, new IOException("request failed , reponse's code is : " + response.code()), cb);
                    } else {
                        sendSuccess(cb.parseNetworkResponse(response), cb);
                    }
                } catch (Exception e) {
                    sendFailure(call, e, cb);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static void sendFailure(final Call call, final Exception e, final Callback cb) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cb.onError(call, e);
                cb.onFinish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccess(final Object result, final Callback cb) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cb.onResponse(result);
                cb.onFinish();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
