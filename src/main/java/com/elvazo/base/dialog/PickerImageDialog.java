/*
 * Turns a picked image Uri into a file path, and holds the path that CommonUtil.getCarame sets as
 * the camera's output file before it launches the camera.
 */
package com.elvazo.base.dialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选取图片
 *
 */
public class PickerImageDialog {
    //拍照保存的文件路径
    public static String capturePath;

    /**
     * 取得所选图片的文件路径
     *
     * @param context 上下文
     * @param uri     图片Uri
     * @return 文件路径，找不到时为null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // A content Uri is looked up through the DATA column; other schemes, a null cursor or an
        // empty cursor leave path null.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
