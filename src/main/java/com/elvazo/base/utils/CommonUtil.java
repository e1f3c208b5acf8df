/*
 * Hashes strings to MD5 hex, starts camera or gallery picks whose results come back to the
 * activity under request codes 2542 and 2254, and checks a string array for empty entries.
 * getCarame stores its output file path in PickerImageDialog.capturePath so the result handler can
 * read it back.
 */
package com.elvazo.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.dordaren.base.util.Utils;

import com.elvazo.base.Setting;
import com.elvazo.base.dialog.PickerImageDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公共工具
 */
public class CommonUtil {
    /**
     * 字符串MD5（小写十六进制）
     */
    public static String string2MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // With signum 1, BigInteger treats the digest as positive, and %032x pads with leading
            // zeros so the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * 拍照，照片保存到图片目录，请求码2542
     */
    public static void getCarame(Activity activity) {
        File file = new File(Setting.DIR_IMAGE, System.currentTimeMillis() + ".jpg");
        PickerImageDialog.capturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 2542);
    }

    /**
     * 从相册选取图片，请求码2254
     */
    public static void getPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 2254);
    }

    /**
     * 所有字符串都不为空时返回true
     */
    public static boolean StringArrayIsNotNull(String[] strs) {
        for (String str : strs) {
            // Null and empty entries both fail; an empty array returns true.
            if (!Utils.isNotNull(str)) {
                return false;
            }
        }
        return true;
    }
}
