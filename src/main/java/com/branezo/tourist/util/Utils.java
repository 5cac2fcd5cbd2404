/*
 * Shared app helpers. A static list tracks open activities so exit() can finish them all and kill
 * the process. It also reads config.properties from assets, checks values for emptiness, converts
 * dp to px, sets view size and margins, rotates a photo and saves it back to disk with the result
 * reported through a Handler, and applies one set of WebView settings to three client types. The
 * activity list is static and needs the add and remove calls to stay in step with activity
 * lifecycles.
 */
package com.branezo.tourist.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branezo.tourist.web.MyWebViewClientOne;
import com.branezo.tourist.web.MyWebViewClientThree;
import com.branezo.tourist.web.MyWebViewClientTwo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 通用工具
 */
public class Utils {

    /** 打开中的页面，exit() 时逐个关闭 */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Duplicates are allowed, and the list keeps a strong reference until removeActivity is
     * called; remove drops only the first match.
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 退出程序：关闭所有页面并结束进程
     */
    public static void exit() {
        // Iterating a copy keeps the loop independent of any change made to the list while
        // activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        // Kills the app's own process right after asking each activity to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 读取 assets/config.properties，读不到时返回空表
     */
    public static HashMap<String, String> getProperties(Context context) {
        // Values are trimmed but keys are not. On any failure the map is cleared, so callers get
        // either all entries or none.
        HashMap<String, String> map = new HashMap<>();
        try {
            InputStream in = context.getAssets().open("config.properties");
            try {
                Properties properties = new Properties();
                // A UTF-8 reader lets values hold Chinese text, which Properties.load on a raw
                // stream would read as ISO-8859-1.
                properties.load(new InputStreamReader(in, "UTF-8"));
                for (String key : properties.stringPropertyNames()) {
                    map.put(key, properties.getProperty(key).trim());
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }

    /**
     * 非空判断：null、空白字符串、"null"、空集合、空 Map 都算空
     */
    public static boolean isnotNull(Object obj) {
        // Strings are trimmed before checking, so "  null " is empty while "NULL" is not. Numbers
        // and other object types are never empty.
        if (obj == null) {
            return false;
        }
        if (obj instanceof CharSequence) {
            String s = obj.toString().trim();
            return s.length() > 0 && !"null".equals(s);
        }
        if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        }
        return true;
    }

    public static int dip2px(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive values. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 设置控件宽高和外边距
     */
    public static void initView(View view, int width, int height, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // When the view has no params yet, margin params are created. Existing params without
            // margin support take the new size but ignore the margins.
            params = new ViewGroup.MarginLayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
        }
        view.setLayoutParams(params);
    }

    /**
     * 照片旋转90度后存回 path，完成后发 what=100(obj=path)，内存不足或写入失败发 what=-1
     */
    public static void RotatePicture(Context context, String path, Bitmap bitmap, Handler handler) {
        // The handler gets exactly one message per call; a what of 100 means the file at path is
        // usable.
        Message msg = Message.obtain();
        FileOutputStream out = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The input bitmap is recycled only when a new rotated bitmap was made, so callers
            // must not use it after success.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            out = new FileOutputStream(path);
            // If compression returns false, the message still carries the path but with what = -1.
            msg.what = rotated.compress(Bitmap.CompressFormat.JPEG, 100, out) ? 100 : -1;
            out.close();
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            msg.obj = path;
        } catch (OutOfMemoryError e) {
            // Running out of memory leaves obj null.
            msg.what = -1;
        } catch (Exception e) {
            // 写入前失败时原图未动，仍用原图；写入后失败则原图已坏，按失败处理
            msg.what = out == null ? 100 : -1;
            msg.obj = path;
        }
        handler.sendMessage(msg);
    }

    /** 统计页(客源/目的地/团队人数) WebView：启用 JS，页面加载完由各自的 client 通知 */
    public static void initWebViewOne(WebView webView, Context context, MyWebViewClientOne client) {
        initWebView(webView, client);
    }

    public static void initWebViewTwo(WebView webView, Context context, MyWebViewClientTwo client) {
        initWebView(webView, client);
    }

    public static void initWebViewThree(WebView webView, Context context, MyWebViewClientThree client) {
        initWebView(webView, client);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void initWebView(WebView webView, WebViewClient client) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());
    }
}
