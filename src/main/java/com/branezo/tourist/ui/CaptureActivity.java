/*
 * Scans QR codes from the back camera preview and opens the screen the code points to. The surface
 * callbacks and onResume/onPause open and close the camera, gated by hasSurface; once open,
 * requestFrame asks for one preview frame, onPreviewFrame hands it to a worker HandlerThread to
 * decode, and the result is posted back to the main thread, which either asks for the next frame
 * or calls onScanned. onScanned turns the text into an Intent with parseCode, which reads the path
 * query parameter and picks the target page by the role found in onCreate. The handled flag stops
 * further frames and repeat navigation after the first recognised code.
 */
package com.branezo.tourist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.company.CompanyMainActivity;
import com.branezo.tourist.ui.company.CompanyRouteDetailActivity;
import com.branezo.tourist.ui.enforce.ActivityTeamGuideDetail;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.ui.enforce.EnforceMainActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.RouteDetailsActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.ManagerRouteDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：相机预览帧中识别二维码，打开码中所指的团队或导游
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /** 角色，与 SharedPreferences 中 "<角色>_managerId" 的前缀相同 */
    public static final String ROLE_POLICE = "police";
    public static final String ROLE_GUIDE = "guide";
    public static final String ROLE_COMPANY = "company";
    public static final String ROLE_MANAGER = "manager";
    /**
     * Toast text shown when parseCode returns null for a scanned code.
     */
    public static final String UNKNOWN_CODE = "无法识别的二维码！";

    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume opens the camera only when it is
     * set, since setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface = false;
    /**
     * Set once a code leads to a page; after that requestFrame asks for no frames and onScanned
     * ignores late results.
     */
    private boolean handled = false;
    private Camera camera;
    private int previewWidth, previewHeight;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Created on the main thread, so everything posted to it runs there.
     */
    private final Handler mainHandler = new Handler();
    private String role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because BaseActivity.onCreate sets Constant.currentActivity
        // to this activity; the saved value is the screen that opened the scanner and decides the
        // role.
        Activity caller = Constant.currentActivity;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        role = signedInRole(caller);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("扫一扫");
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Decoding runs on this worker thread so the main thread keeps drawing the preview.
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            // After a pause the surface can still exist, in which case surfaceCreated is not
            // called again, so the camera is reopened here.
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so other apps can open it.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the worker loop, dropping decodes not yet run, and removes pending main-thread
        // posts so no result or delayed retry reaches a destroyed activity.
        decodeThread.quit();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        // Both onResume and surfaceCreated call this, so a second call while the camera is open
        // does nothing.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the throw sends that case to the catch.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            camera.setDisplayOrientation(displayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when listed as supported, since setParameters rejects
            // unsupported values.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after setParameters; decode needs these sizes to know where the Y plane ends.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Without this first request no frame is ever delivered, as the preview callback is
            // one-shot.
            requestFrame();
        } catch (Exception e) {
            // Any failure releases whatever was opened, tells the user and closes the screen.
            LogUtil.e("打开相机失败: " + e);
            closeCamera();
            ToastUtils.showLongToast("无法打开相机");
            finish();
        }
    }

    private int displayOrientation() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    // getRotation() returns 0 to 3 quarter turns. With a back camera mounted at 90
                    // degrees, an upright display gives (90 - 0 + 360) % 360 = 90 and a display
                    // turned 90 degrees gives (90 - 90 + 360) % 360 = 0.
                    int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
                    return (info.orientation - degrees + 360) % 360;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        // Used when no back camera is listed or reading its info fails.
        return 90;
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback before stopping keeps a frame from being delivered for a
            // camera about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null && !handled) {
            // One-shot: one frame comes in, then the callback is cleared, so at most one decode is
            // pending and each miss requests the next frame. A null camera, as after closeCamera,
            // ends the cycle.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Sizes are copied on the main thread so the worker uses the values for this frame instead
        // of reading fields that openCamera may change.
        final int width = previewWidth;
        final int height = previewHeight;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; a miss asks for another frame, a hit goes to
                        // onScanned.
                        if (text == null) {
                            requestFrame();
                        } else {
                            onScanned(text);
                        }
                    }
                });
            }
        });
    }

    /** 识别出二维码后：打开码所指的页面，无法识别时提示并继续扫描 */
    public void onScanned(String text) {
        // Results can arrive after a code was already handled or while the activity is finishing;
        // these are ignored.
        if (handled || isFinishing()) {
            return;
        }
        LogUtil.e("二维码--->" + text);
        Intent intent = parseCode(this, role, text);
        if (intent == null) {
            ToastUtils.showLongToast(UNKNOWN_CODE);
            // Scanning resumes after two seconds, so an unknown code held before the camera shows
            // its toast once per two seconds instead of on every frame.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            }, 2000);
            return;
        }
        // Set before leaving so any result still queued does nothing.
        handled = true;
        goToOtherClass(intent);
        finish();
    }

    /**
     * 一帧 YUV(NV21) 预览数据中的二维码文字，没有时为 null
     */
    public static String decode(byte[] yuv, int width, int height) {
        // The Y plane of an NV21 frame is its first width*height bytes; for 640x480 at least
        // 307200 bytes are needed, while a full frame has 460800.
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) {
            return null;
        }
        try {
            // Uses only the luminance of the whole frame, uncropped and not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            // TRY_HARDER trades speed for a more thorough search of each frame.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            // ReaderException covers no code found as well as checksum and format errors; all of
            // them give null.
            return null;
        }
    }

    /**
     * 二维码文字 -> 要打开的页面（按登录的角色），无法识别时为 null。
     * 本应用的码：CodeActivity 的 forward.do?path=share&types=类型&id=团队id（评价码 path=gocomment&itemId&itemType），
     * MyCodeActivity 的 forward.do?path=guide_desc&id=导游身份证号
     */
    public static Intent parseCode(Context context, String role, String text) {
        if (text == null) {
            return null;
        }
        // Surrounding whitespace is dropped before the query is parsed.
        Map<String, String> params = queryParams(text.trim());
        String path = params.get("path");
        // Stays null for any other or missing path, which makes the check below return null.
        String itemId = null;
        String type = null;
        if ("share".equals(path)) {
            itemId = params.get("id");
            type = params.get("types");
        } else if ("gocomment".equals(path)) {
            itemId = params.get("itemId");
            type = params.get("itemType");
        } else if ("guide_desc".equals(path)) {
            // A guide code opens the guide detail page for every role and skips the type check
            // below.
            String idCard = params.get("id");
            if (idCard == null || idCard.length() == 0) {
                return null;
            }
            Intent intent = new Intent(context, ActivityTeamGuideDetail.class);
            intent.putExtra("idCard", idCard);
            return intent;
        }
        if (itemId == null || itemId.length() == 0 || !StringUtils.isSign(type)) {
            return null;
        }
        Class<?> target;
        // guide, company and manager each have their own route page; police or any other role
        // opens CodeDetailsActivity.
        if (ROLE_GUIDE.equals(role)) {
            target = RouteDetailsActivity.class;
        } else if (ROLE_COMPANY.equals(role)) {
            target = CompanyRouteDetailActivity.class;
        } else if (ROLE_MANAGER.equals(role)) {
            target = ManagerRouteDetailsActivity.class;
        } else {
            target = CodeDetailsActivity.class;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("itemId", itemId);
        intent.putExtra("type", type);
        return intent;
    }

    private static Map<String, String> queryParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        // Text without '?' gives an empty map, so path is null and parseCode returns null.
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        // Example: "x/forward.do?path=share&types=1&id=42" gives {path=share, types=1, id=42}; a
        // repeated key keeps its last value.
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name, like "=5", are skipped; "k=" keeps k with
            // an empty value.
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                // Decodes %XX escapes and turns '+' into a space.
                value = URLDecoder.decode(value, "utf-8");
            } catch (Exception e) {
                // 未编码的中文等，按原文
            }
            params.put(pair.substring(0, eq), value);
        }
        return params;
    }

    /** 打开扫一扫的主页面决定角色；否则按已保存的 "<角色>_managerId" 与当前 managerId 比对 */
    private String signedInRole(Activity caller) {
        // A null caller matches none of these and falls through to the managerId check.
        if (caller instanceof EnforceMainActivity) {
            return ROLE_POLICE;
        } else if (caller instanceof GuideMainActivity) {
            return ROLE_GUIDE;
        } else if (caller instanceof CompanyMainActivity) {
            return ROLE_COMPANY;
        } else if (caller instanceof ManagerMainActivity) {
            return ROLE_MANAGER;
        }
        String managerId = ((MyApplication) getApplication()).getManagerId();
        // Checked in police, guide, company, manager order; the first role whose saved id equals
        // the current managerId wins.
        for (String r : new String[]{ROLE_POLICE, ROLE_GUIDE, ROLE_COMPANY, ROLE_MANAGER}) {
            if (managerId != null && managerId.length() > 0
                    && managerId.equals(SharedPreferencesUtil.getStringData(r + "_managerId"))) {
                return r;
            }
        }
        // With no caller match and no saved id match, the role is police.
        return ROLE_POLICE;
    }
}
