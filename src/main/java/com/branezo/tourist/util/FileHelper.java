/*
 * Writes images to files. savePicToSDCrad compresses a Bitmap to JPEG in a fixed folder under
 * external storage, asks the media scanner to index it and reports the outcome by toast. The
 * static writeByteArrayToImageFile writes raw bytes to any path and reports success as a boolean.
 * The singleton instance holds no state and is created lazily without synchronization.
 */
package com.branezo.tourist.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件读写
 */
public class FileHelper {

    private static FileHelper fileHelper;

    public static FileHelper getFileHelper() {
        if (fileHelper == null) {
            fileHelper = new FileHelper();
        }
        return fileHelper;
    }

    /**
     * 保存图片到 SD 卡 DaQi/Img 并通知图库
     */
    public void savePicToSDCrad(Context context, Bitmap bitmap) {
        // The file is named with the current time in milliseconds.
        File dir = new File(Environment.getExternalStorageDirectory(), "DaQi/Img");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // A false return from compress becomes an exception, so it reaches the same
                // failure toast as I/O errors.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("图片写入失败");
                }
            } finally {
                // The stream closes even when compression fails.
                out.close();
            }
            // The scan broadcast runs only after the stream has closed, so the gallery indexes a
            // complete file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(context, "图片已保存至" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates missing parent folders and truncates an existing file at path. It returns true only
     * when all bytes are written and the stream closes. Any exception, including null data,
     * returns false.
     */
    public static boolean writeByteArrayToImageFile(byte[] data, String path) {
        File file = new File(path);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
