/*
 * Uploads an avatar in two steps and reports through OnDataBack. upImg sends the file on a new
 * thread and hands back a small JSON holding fileUrl. The upHeadImg methods then post that path to
 * the endpoint for the role. upImg calls onStart on the caller's thread, then posts to the main
 * looper, where it calls onSuccess or onFail and then onFinish. The three role methods build their
 * own form and share post(), which adds the common parameters and maps the okhttp callbacks onto
 * OnDataBack.
 */
package com.branezo.tourist.web;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

/**
 * 头像上传: 上传图片得到 fileUrl, 再把它设为执法人员 / 导游 / 企业的头像
 */
public class RequestHtmlData {

    public interface OnDataBack {
        void onStart();

        void onSuccess(String response);

        void onFail();

        void onFinish();
    }

    /**
     * 上传图片, onSuccess 收到含 fileUrl 的 JSON
     */
    public static void upImg(final File file, final OnDataBack back) {
        back.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the upload or the JSON parsing throws, so any failure ends in
                // onFail below.
                String fileUrl = null;
                try {
                    fileUrl = JSONObject.parseObject(WebService.uploadFile(file)).getString("path");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local because fileUrl is reassigned, and the inner Runnable
                // can only capture effectively final values.
                final String url = fileUrl;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener gets a new JSON object shaped like {"fileUrl": path}, not
                        // the upload reply, and only when Utils.isnotNull accepts the path.
                        if (Utils.isnotNull(url)) {
                            JSONObject object = new JSONObject();
                            object.put("fileUrl", url);
                            back.onSuccess(object.toJSONString());
                        } else {
                            back.onFail();
                        }
                        back.onFinish();
                    }
                });
            }
        }).start();
    }

    /** 执法人员头像 */
    public static void upHeadImg(String managerId, String path, OnDataBack back) {
        post(OkHttpUtils.post().url(Constant.UPHEADIMG).addParams("managerId", managerId), path, back);
    }

    /** 导游头像 */
    public static void upHeadImgGuide(String managerId, String path, OnDataBack back) {
        post(OkHttpUtils.post().url(Constant.UPHEADIMGGUIDE).addParams("managerId", managerId), path, back);
    }

    /** 企业头像 */
    public static void upHeadImgCompany(String managerId, String type, String path, OnDataBack back) {
        // Unlike the officer and guide variants, the company form also sends type.
        post(OkHttpUtils.post().url(Constant.UPHEADIMCOMPANY).addParams("managerId", managerId).addParams("type", type), path, back);
    }

    private static void post(PostFormBuilder builder, String path, final OnDataBack back) {
        back.onStart();
        // Every role sends method=head.update and the uploaded path as imgPath; only the URL and
        // the id parameters differ between callers.
        builder.addParams("method", "head.update")
                .addParams("imgPath", path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        back.onFail();
                    }

                    @Override
                    public void onResponse(String response) {
                        back.onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        back.onFinish();
                    }
                });
    }
}
