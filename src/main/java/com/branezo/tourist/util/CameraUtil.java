/*
 * Chooses a camera preview size from the supported list. It works on a copy sorted by width and
 * then by height, and tries three ways in turn: a width of at least minWidth with an aspect ratio
 * close to rate, then any width of at least minWidth, then the largest size. The singleton is
 * created lazily without synchronization.
 */
package com.branezo.tourist.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机预览尺寸选择
 */
public class CameraUtil {

    private static CameraUtil instance;

    public static CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    /**
     * 按宽度从小到大，取第一个宽不小于 minWidth 且宽高比接近 rate 的尺寸；
     * 没有则取第一个宽不小于 minWidth 的，再没有取最大的
     */
    public Camera.Size getPropPreviewSize(List<Camera.Size> list, float rate, int minWidth) {
        // Sorting a copy leaves the caller's list order as it was. An empty list reaches the last
        // line and get(-1) throws IndexOutOfBoundsException.
        List<Camera.Size> sizes = new ArrayList<>(list);
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return a.width == b.width ? a.height - b.height : a.width - b.width;
            }
        });
        for (Camera.Size size : sizes) {
            // The ratio tolerance is 0.03. For rate 1.777, 1280x720 gives 1.7778 and is accepted,
            // while 1280x960 gives 1.333 and is skipped.
            if (size.width >= minWidth && Math.abs((float) size.width / size.height - rate) <= 0.03f) {
                return size;
            }
        }
        for (Camera.Size size : sizes) {
            if (size.width >= minWidth) {
                return size;
            }
        }
        // Reached only when no width reaches minWidth; after the sort, the last entry is the
        // widest.
        return sizes.get(sizes.size() - 1);
    }
}
