/*
 * Request codes for startActivityForResult; each must stay distinct so onActivityResult can tell
 * the results apart.
 */
package com.branezo.tourist.constant;

/**
 * activity REST CODE
 */
public class ActivityRestCode {
    public static int REQUEST_IMAGE = 200;//相册
    public static int REQUEST_CAMERA = 201;//相机

    public static int REQUEST_PREVIEW = 202;//图片预览界面
    public static int REQUEST_PREVIEWBACK=204;
    public static int REQUEST_LOCATION = 203;
}
