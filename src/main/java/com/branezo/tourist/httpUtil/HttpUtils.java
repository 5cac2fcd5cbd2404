/*
 * Thin wrapper over OkHttpUtils that builds GET, form POST, file POST and download requests. Each
 * method starts its request asynchronously with the caller's callback and returns the RequestCall
 * so the caller can keep or cancel it. getInstance creates one shared instance on first use and
 * returns that instance afterwards.
 */
package com.branezo.tourist.httpUtil;

import android.content.Context;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;

/**
 * @说明: 这是OKHttpUtils的二次方封包
 */
public class HttpUtils {
    private static HttpUtils httpUtils;


    /**
     * @return
     * 获取自身的唯一实例
     */
    public static HttpUtils getInstance() {
        // The instance is created on the first call and reused after that.
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * @param url
     * @param stringCallback
     * @return
     * GET类型请求包含callBack回调
     */
    public RequestCall getString(String url, StringCallback stringCallback) {
        RequestCall build = OkHttpUtils
                .get()
                .url(url)
                .build();

        // execute only queues the request, and the callback runs later, so the returned call may
        // still be in flight.
        build.execute(stringCallback);
        return build;
    }

    /**
     * @param context
     * @param url
     * @param file
     * @param callback
     * @return
     * OKHttp上传文件工具类
     */
    public RequestCall postUpLoadFile(Context context, String url, File file, StringCallback callback) {
        RequestCall mcall=null;
        // When the file is missing, a toast is shown and nothing is sent, so the callback never
        // fires and null is returned; callers must check for null before cancelling.
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
        } else {
            mcall = OkHttpUtils
                    .postFile()
                    .url(url)
                    .file(file)
                    .build();
            mcall.execute(callback);

        }
        return mcall;
    }

    /**
     * @param mHashMap
     * @param requestBaseUrl
     * @param callback
     * @return
     * OKHttp填写参数请求服务器
     */
    public RequestCall postParameter(Map<String,String> mHashMap, String requestBaseUrl, StringCallback callback) {
        // Each map entry is sent as one form field.
        RequestCall build = OkHttpUtils.post()
                .url(requestBaseUrl)
                .params(mHashMap)
                .build();
        build.execute(callback);
        return build;
    }
    public RequestCall downLoadFile(String url,FileCallBack fileCallBack){
        // Plain GET whose body goes to the FileCallBack, whose own target path decides where the
        // file is written.
        RequestCall mcall = OkHttpUtils.get().url(url).build();
        mcall.execute(fileCallBack);
        return mcall;
    }
}
