/*
 * Runs a live camera preview in a SurfaceView and turns a button press into a saved JPEG that is
 * then opened in a preview screen. onResume picks a camera ID and either opens the camera at once
 * or waits for the surface callback, while onPause and surfaceDestroyed release it; isPreview,
 * isCreat and isDestory carry that lifecycle state between these paths. A captured picture is
 * written to external storage on a worker thread, and the outcome returns through a Handler that
 * either launches PreviewActivity or restarts the preview. The capture button stays disabled from
 * the click until the Handler reports a result.
 */
package com.branezo.tourist.ui.enforce;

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
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.multi_state_library.MultiStateView;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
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

public class FragmentEnforceSign extends BaseFragment {

    private View view;
    private ProgressDialog dialog;
    private ImageView camera_iv;
    private SurfaceView surfaceView;
    private MultiStateView stateView;
    private CameraThread cameraThread;
    private int surfaceViewHeight;
    private int surfaceViewWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden and pans the window instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        view = inflater.inflate(R.layout.frame_sign_layout, container, false);
        dialog = new ProgressDialog(getActivity());
        initMultiView();
        init();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void init(){
        camera_iv = (ImageView) view.findViewById(R.id.frame_sign_camera);
        surfaceView = (SurfaceView) view.findViewById(R.id.frame_sign_sv);

        camera_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so repeated taps cannot start a second takePicture while one is
                // in flight; the Handler re-enables it on either result code.
                camera_iv.setEnabled(false);
                capture();
            }
        });
    }

    /**
     * Chooses how the preview starts. After surfaceDestroyed, any open camera is released and the
     * callback is removed before being added again, so it is registered once and surfaceChanged
     * reopens the camera on the new surface. While isCreat is still true, meaning no
     * surfaceChanged has run yet, the callback is registered; once a surface has been configured,
     * camera() is called directly on the existing holder.
     */
    private void initCamera(){
        if (isDestory){
            if (camera != null){
                camera.release();
                camera = null;
            }
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(callback);
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().addCallback(callback);
        }else{
            if (!isCreat)
                camera();
            else {
                surfaceHolder = surfaceView.getHolder();
                surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                surfaceView.getHolder().setKeepScreenOn(true);
                surfaceView.getHolder().addCallback(callback);
            }
        }
    }

    private void initMultiView(){
        stateView = (MultiStateView) view.findViewById(R.id.sign_multi_stateView);
        TextView textView = (TextView) stateView.getView(MultiStateView.ViewState.LOADING).findViewById(R.id.loading_textView);
        textView.setText("相机加载中...");
    }

    private void judgeCamera(){
        // Maps hardware features to a Camera.open ID: back only or both give 0, front only gives
        // 1, and neither shows the error view with its refresh control instead of opening
        // anything.
        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
            cameraID = 0;
            initCamera();
        }else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
            cameraID = 1;
            initCamera();
        }else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
            cameraID = 0;
            initCamera();
        }else{
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            ((TextView)stateView.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.error_textView)).setText("未检测到相机");
            stateView.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.refresh_state_error).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so the next camera() call opens a Camera instead of treating the preview as
        // already running.
        isPreview = false;
        judgeCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null){
            // The preview is stopped before release and the field nulled, so later null checks in
            // capture and reCamera see no camera.
            camera.stopPreview();
            camera.release();
            camera = null;
            isPreview = false;
        }
    }

    private boolean isPreview = false;
    private float surfaceViewRate = 1.0f;
    /**
     * Starts true so the first start goes through the surface callback; surfaceChanged sets it
     * false.
     */
    private boolean isCreat = true;
    private String itemId = "",type = "";
    private int cameraID = 0;

    class CameraThread extends Thread{
        @Override
        public void run() {
            super.run();
            camera();
        }
    }

    SurfaceCallback callback = new SurfaceCallback();
    private boolean isDestory = false;
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Every size change calls camera(), which does nothing while isPreview is true, so
            // repeated surfaceChanged calls do not reopen the camera.
            camera();
            isCreat = false;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            isDestory = false;
            LogUtil.i("释放相机");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Marks the surface as gone so the next initCamera takes the re-registration path.
            isDestory = true;
            if (camera != null){
                camera.release();
                camera = null;
                LogUtil.i("释放相机");
            }
        }
    }

    /**
     * The isPreview guard keeps a running preview from being opened a second time; the display is
     * rotated 90 degrees before the parameters are set.
     */
    private void camera() {
        if (!isPreview) {
            camera = Camera.open(cameraID);
            camera.setDisplayOrientation(90);
        }
        if (camera != null && !isPreview) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Preview size comes from CameraUtil with the fixed ratio surfaceViewRate of 1.0
                // and the value 1000; the chosen size is logged.
                Camera.Size previewSize = CameraUtil.getInstance().getPropPreviewSize(
                        parameters.getSupportedPreviewSizes(), surfaceViewRate, 1000);
                LogUtil.e("获取的尺寸 == " + previewSize.width + "   " + previewSize.height);

                parameters.setPreviewSize(previewSize.width, previewSize.height);
                // 设置照片格式
                parameters.setPictureFormat(ImageFormat.JPEG);
                // 设置照片质量
                parameters.set("jpeg-quality", 90);

                List<String> focusModes = parameters.getSupportedFocusModes();

                // 设置对焦方式，连续对焦
                if (focusModes.contains("continuous-video")){
                    parameters.setFocusMode("continuous-video");
                }

                camera.setParameters(parameters);
                // Needs surfaceHolder to have been assigned by initCamera; isPreview then marks
                // the preview as running.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                isPreview = true;

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void reCamera(){
        // Restarts the preview on the open camera, which takePicture leaves stopped, and resets
        // isPreview as well.
        isPreview = false;
        // 停止预览，再开启预览
        if (camera != null) {
            camera.stopPreview();
            camera.startPreview();
        }
    }

    private Camera camera;
    private SurfaceHolder surfaceHolder;

    private void capture() {
        if (camera != null) {
            // The shutter callback is empty and no raw callback is passed; the JPEG data goes to
            // pictureCallback.
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            }, null, pictureCallback);
        }
    }

    private String fileName;
    /**
     * On a successful focus, takes a picture whose raw callback shows the progress dialog and
     * whose JPEG data goes to pictureCallback; a failed focus takes nothing.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success){
                camera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                }, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        dialog.setProgressHint("正在处理");
                        dialog.show();
                    }
                }, pictureCallback);
            }
        }
    };

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] bytes, Camera camera) {
            // Decoding, compressing and writing run off the main thread; results come back to the
            // UI through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveToLocation(bytes);
                }
            }).start();
        }
    };

    private void saveToLocation(byte[] bytes){
        // Decodes the JPEG bytes and writes them again as a quality-100 JPEG under /DaQi/Pic/ on
        // external storage, creating the folder if missing and naming the file after the current
        // time in milliseconds.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaQi/Pic/";
        File dir = new File(file);
        if (!dir.exists()){
            dir.mkdirs();
        }

        fileName = System.currentTimeMillis() + ".jpg";
        File img = new File(dir, fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(img);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The same path and the decoded bitmap go to Utils.RotatePicture together with handler,
        // whose messages drive the next step.
        Utils.RotatePicture(getActivity(), Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/DaQi/Pic/" + fileName,bitmap,handler);
    }

    /**
     * Created on the thread that builds the fragment, normally the main thread, so handleMessage
     * can touch views. Code 100 means the picture is ready and obj holds the image string passed
     * to PreviewActivity; code -1 restarts the preview and shows a toast. Both dismiss the dialog
     * and re-enable the capture button.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100){
                dialog.dismiss();
                camera_iv.setEnabled(true);

                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("itemId", itemId);
                intent.putExtra("type", type);
                intent.putExtra("tripId", "");
                intent.putExtra("image", msg.obj.toString());
                startActivityForResult(intent, ActivityRestCode.REQUEST_PREVIEW);

                // Stops the preview and clears isPreview so the camera setup after returning opens
                // a new preview.
                camera.stopPreview();
                isPreview = false;
            }else if (msg.what == -1) {
                dialog.dismiss();
                camera_iv.setEnabled(true);
                reCamera();
                Toast.makeText(getActivity(), "内存不足", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
