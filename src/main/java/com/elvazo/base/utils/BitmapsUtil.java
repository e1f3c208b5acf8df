/*
 * Loads images shrunk to fit given bounds, and writes bitmaps to files as JPEG at quality 90.
 */
package com.elvazo.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapsUtil {

    /**
     * 按最大宽高缩小读取图片
     *
     * @param path      图片路径
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 图片，不是图片时为null
     */
    public static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the header to get the size without allocating pixels; for a file
        // that is not an image, the width or height stays not positive.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // Doubles the sample size until both sides fit: a 3000x2000 image with 800x800 bounds goes
        // 1, 2, 4, and at 4 it decodes to about 750x500.
        while (options.outWidth > maxWidth * inSampleSize || options.outHeight > maxHeight * inSampleSize) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 以JPEG格式保存图片
     *
     * @param bitmap 图片
     * @param path   保存路径
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            // A failed write is only logged, and the caller gets no signal.
            e.printStackTrace();
        }
    }
}
