/*
 * Shows a live camera preview, takes a JPEG when the camera button is tapped, saves it to external
 * storage and opens PreviewActivity with the saved image. onResume calls judgeCamera to choose the
 * camera id and then initCamera. On the first run, initCamera only registers SurfaceCallback, and
 * surfaceChanged opens the camera and starts the preview. Later resumes call camera() directly.
 * The isPreview flag stops camera() from reopening a camera that is already previewing, and
 * onPause and surfaceDestroyed release the camera. Saving runs on a worker thread and hands its
 * result to Utils.RotatePicture with the handler, whose what codes 100 and -1 either open the
 * preview screen or restart the preview.
 */
package com.branezo.tourist.ui.Zxing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.multi_state_library.MultiStateView;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.ActivityRestCode;
import com.branezo.tourist.ui.guide.PreviewActivity;
import com.branezo.tourist.util.CameraUtil;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.view.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机拍照类
 */
public class CameraSignActivity extends BaseActivity {

    /**
     * Capture button; it is disabled on tap and re-enabled only by the handler, so a second
     * takePicture cannot start while one is still being processed.
     */
    private ImageView camera_iv;

    /**
     * Null whenever the camera has been released; onPause and surfaceDestroyed both reset it.
     */
    private Camera camera;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    private boolean isPreview = false;// 此项是控制预览还是停止预览参数，为预览true，停止false

    private int surfaceViewWidth;

    private int surfaceViewHeight;

    /**
     * Aspect ratio passed to CameraUtil when choosing a preview size; it stays 1 in this class.
     */
    private float surfaceViewRate = 1; // 相机预览比率

    private boolean isChange = false;

    /**
     * True until the first surfaceChanged; it decides whether initCamera waits for the surface
     * callback or opens the camera at once.
     */
    private boolean isCreat = true;

    private CameraThread cameraThread;

    /**
     * Written on the worker thread in saveToLocation, then reused to build the path handed to
     * RotatePicture.
     */
    private String fileName;

    private MultiStateView stateView;

    private ProgressDialog dialog;

    /**
     * 0 or 1, as chosen by judgeCamera, and passed to Camera.open.
     */
    private int cameraID = 0;

    private String itemId;

    private String type;

    private String tripId;  // 行程ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_sign_layout);
        dialog = new ProgressDialog(this);
        // These three extras are only forwarded unchanged to PreviewActivity.
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        tripId = getIntent().getStringExtra("tripId");
        initMultiView();
        init();
        isChange = true;
    }

    private void init() {
        camera_iv = (ImageView) findViewById(R.id.frame_sign_camera);
        surfaceView = (SurfaceView) findViewById(R.id.frame_sign_sv);
        camera_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera_iv.setEnabled(false);
                capture();
            }
        });
    }

    private void initCamera() {
        // After the first surfaceChanged the surface already exists, so the camera can be opened
        // directly without waiting for another callback.
        if (!isCreat) {
            camera();
        } else {
            surfaceHolder = surfaceView.getHolder();
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// Surface类型
            surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
            surfaceView.getHolder().addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数
        }
    }

    /**
     * 初始化多状态
     */
    private void initMultiView() {
        stateView = (MultiStateView) findViewById(R.id.sign_multi_stateView);
        TextView loadingView = (TextView) stateView.getView(MultiStateView.ViewState.LOADING).findViewById(R.id.loading_textView);
        loadingView.setText("相机加载中...");
    }

    // 判定是后置还是前置相机
    private void judgeCamera() {
        PackageManager pm = getPackageManager();
        boolean judgeRear = pm.hasSystemFeature("android.hardware.camera");// 判断是否有后置相机
        boolean judgeFront = pm.hasSystemFeature("android.hardware.camera.front");// 判断是否有前置相机
        // When both cameras exist the rear one (id 0) is used. With neither, the error state is
        // shown with its refresh control made visible.
        if (judgeRear && !judgeFront) {//只有后置摄像头时
            cameraID = 0;
            initCamera();
        } else if (!judgeRear && judgeFront) {//只有前置摄像头时
            cameraID = 1;
            initCamera();
        } else if (judgeRear && judgeFront) {//前后置都有时
            cameraID = 0;
            initCamera();
        } else {
            //没有摄像头
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            TextView error = (TextView) stateView.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.error_textView);
            error.setText("未检测到相机");
            stateView.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.refresh_state_error).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PreviewActivity reports completion by returning REQUEST_PREVIEW as the result code, and
        // this screen then closes itself.
        if (requestCode == ActivityRestCode.REQUEST_PREVIEW && resultCode == ActivityRestCode.REQUEST_PREVIEW) {
            exit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the camera, so isPreview is cleared to let camera() open it again.
        isPreview = false;
        isChange = true;
        judgeCamera();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the preview before releasing, and nulls the field so that later calls such as
        // capture do nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            isPreview = false;
        }
    }

    /**
     * Receives the final JPEG bytes; decoding and file writing are moved off the calling thread
     * onto a new thread.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveToLocation(data);

                }
            }).start();
        }
    };

    /**
     * 预览相机
     */
    private void camera() {

        // Open only when not previewing; isPreview true means a camera is already open and
        // streaming.
        if (!isPreview) {
            camera = Camera.open(cameraID);// 打开选定的相机
            camera.setDisplayOrientation(90);//使用该方式可使相机转图90度后再显示，但未改变预览图片的大小
        }

        if (camera != null && !isPreview) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Picks a supported preview size from the ratio and the value 800. The same size
                // is then reused as the picture size.
                Camera.Size size = CameraUtil.getInstance().getPropPreviewSize(parameters.getSupportedPreviewSizes(), surfaceViewRate, 800);
                LogUtil.e("获取的尺寸 == " + size.width + "   " + size.height);
                parameters.setPreviewSize(size.width, size.height);
                parameters.setPictureFormat(ImageFormat.JPEG);// 可以是jpg图片格式
                // Sets quality through the raw parameter key. The saved file is later re-encoded
                // by saveToLocation anyway.
                parameters.set("jpeg-quality", 70);// 设置照片质量
                parameters.setPictureSize(size.width, size.height);
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous focus is set only if the device lists it; otherwise the default focus
                // mode remains.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {// 设置持续聚焦
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);// SurfaceView显示
                camera.startPreview();// 开始预览
                // Set only after startPreview succeeds. An IOException from setPreviewDisplay
                // leaves it false.
                isPreview = true;// 标注为预览状态
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 重新拍照
     */
    public void reCamera() {
        // Called by the handler after a failure, so that the preview is live again for the next
        // shot.
        isPreview = false;
        if (camera != null) {
            camera.stopPreview();
            camera.startPreview();
        }
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                camera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                }, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        dialog.setProgressHint("正在处理");
                        dialog.show();
                    }
                }, pictureCallback);
            }
        }
    };


    /**
     * 相机相关
     */
    private void capture() {
        if (camera != null) {
            // No raw callback is given; only the JPEG callback delivers data.
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {

                }
            }, null, pictureCallback);
        }
    }

    private void saveToLocation(byte[] data) {
        // Decodes the whole JPEG into a Bitmap in memory before it is written back out.
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaQi/Pic/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The millisecond timestamp makes the file name, so two captures in the same millisecond
        // would share one file.
        fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Re-encodes the bitmap at quality 100 into the new file.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        /**
         * 照片旋转
         */
        Utils.RotatePicture(CameraSignActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaQi/Pic/" + fileName, bm, handler);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                dialog.dismiss();
                camera_iv.setEnabled(true);
                Intent intent = new Intent(CameraSignActivity.this, PreviewActivity.class);
                intent.putExtra("itemId", itemId);
                intent.putExtra("type", type);
                intent.putExtra("tripId", tripId);
                // msg.obj is turned into a string and passed as the image for the preview screen.
                intent.putExtra("image", msg.obj.toString());
                startActivityForResult(intent, ActivityRestCode.REQUEST_PREVIEW);
                // The preview is frozen while PreviewActivity is shown, and isPreview is cleared
                // so that camera() will reopen the camera later.
                camera.stopPreview();
                isPreview = false;
            } else if (msg.what == -1) {
                dialog.dismiss();
                camera_iv.setEnabled(true);
                // On failure the dialog is closed, the button is re-enabled and the preview is
                // restarted so the user can retry.
                reCamera();
                Toast.makeText(CameraSignActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
            }
        }
    };

    class CameraThread extends Thread {
        @Override
        public void run() {
            super.run();
            camera();
        }
    }


    /**
     * 相机
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Can fire more than once; the isPreview guard in camera() keeps the camera from being
            // opened twice. Clearing isCreat makes later resumes skip the callback.
            camera();
            isCreat = false;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // onPause may already have released the camera and nulled the field, which is why null
            // is checked first.
            if (camera != null) {
                camera.release();//关闭releases the camera for everybody
                camera = null;
                LogUtil.i("释放相机");
            }
        }
    }


}
