/*
 * Base for the app's activities: it registers each one in the shared Constant and Utils state on
 * create, tracks the foreground activity, and gives subclasses animated navigation, a QR code
 * bitmap builder and helpers that settle a PullDownView list after a page load.
 * Constant.currentActivity is set in onCreate and onResume and cleared in onDestroy only if it
 * still points here.
 */
package com.branezo.tourist.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;
import android.widget.ViewAnimator;

import com.branezo.tourist.R;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.view.ProgressDialog;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity {

    /**
     * Created in onCreate, so it is null until that has run.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SharedPreferencesUtil 依赖 Constant.context，须最先设置
        Constant.context = getApplicationContext();
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size in pixels, stored globally each time an activity is created.
        Constant.W = metrics.widthPixels;
        Constant.H = metrics.heightPixels;
        Constant.currentActivity = this;
        Utils.addActivity(this);
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so the global follows whichever activity returns to the foreground.
        Constant.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Utils.removeActivity(this);
        // Another activity may already have resumed and replaced the reference, so it is cleared
        // only if it is still this one.
        if (Constant.currentActivity == this) {
            Constant.currentActivity = null;
        }
        super.onDestroy();
    }

    public void goToOtherClass(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void goToOtherClass(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void goToOtherClass(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 关闭当前页面
     */
    public void exit() {
        finish();
        overridePendingTransition(R.anim.exit_right_in, R.anim.exit_right_out);
    }

    /**
     * 生成二维码
     */
    public Bitmap createImage(int width, int height, String text) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A quiet zone one module wide, narrower than the writer's default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 200, module (x=3, y=2) lands at 2*200+3 = 403;
                    // set modules become opaque black, others opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failure returns null, so callers must check before using the bitmap.
            return null;
        }
    }

    /**
     * 列表加载完成后的刷新/加载更多状态
     */
    public void setPullDownViewState(BaseAdapter adapter, int totalPage, PullDownView pullDownView, int requestPage, int currentPage) {
        adapter.notifyDataSetChanged();
        // requestPage at or past totalPage hides the load-more footer: totalPage 3 with
        // requestPage 3 hides it, with requestPage 2 shows it.
        if (totalPage <= requestPage) {
            pullDownView.setHideFooter();
        } else {
            pullDownView.setShowFooter();
        }
        // Page 1 came from a pull-to-refresh, so the refresh is ended; any other page ends the
        // load-more.
        if (currentPage == 1) {
            pullDownView.RefreshComplete();
        } else {
            pullDownView.notifyDidMore();
        }
    }

    public void setErrorHttpChangeUI(int pageNow, PullDownView pullDownView) {
        if (pageNow == 1) {
            pullDownView.RefreshComplete();
        } else {
            pullDownView.notifyDidMore();
        }
    }

    /**
     * 没有数据时：结束刷新或加载更多，第一页才显示暂无数据，已加载的保留
     */
    public void setNoDataChangeUI(BaseAdapter adapter, int pageNow, PullDownView pullDownView, ViewAnimator viewAnimator) {
        adapter.notifyDataSetChanged();
        setErrorHttpChangeUI(pageNow, pullDownView);
        if (pageNow == 1) {
            // Child 1 of the animator replaces the list only for the first page; later empty pages
            // leave earlier rows shown.
            viewAnimator.setDisplayedChild(1);
        }
    }
}
