/*
 * Shrinks an image before upload. It reads only the bounds, picks a power-of-two sample size,
 * decodes at that size and writes an 80-quality JPEG into an upload folder in the cache. Whenever
 * any step cannot finish, it returns the original file instead, so callers always get a File.
 */
package com.branezo.tourist.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branezo.tourist.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前压缩图片
 */
public class UpFileUtils {

    private static final int MAX_SIDE = 1024;

    /**
     * 把 path 的图片缩到最长边不超过 1024 并另存为 jpg，返回新文件；处理不了时返回原文件
     */
    public static File getFileformpathandsave(String path) {
        File source = new File(path);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. For an
            // unreadable file both stay negative, the loop never runs, and the later full decode
            // returns null.
            BitmapFactory.decodeFile(path, options);
            int side = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Halving steps: for a 4000-pixel side, 4000 becomes 2000 and then 1000, so sample
            // ends at 4. The kept side can land anywhere from 513 to 1024.
            while (side / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // Without a decoded bitmap or a context for the cache folder, the original file is
            // uploaded unchanged.
            if (bitmap == null || Constant.context == null) {
                return source;
            }
            File dir = new File(Constant.context.getCacheDir(), "upload");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Names use the current time in milliseconds, and earlier files in the folder are not
            // removed here.
            File target = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(target);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    return source;
                }
            } finally {
                out.close();
            }
            // Recycled once written, since only the file leaves this method.
            bitmap.recycle();
            return target;
        } catch (Exception e) {
            // Any exception, including a null path, falls back to the original file.
            return source;
        }
    }
}
