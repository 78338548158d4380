/*
 * Cache-dir files for images: saveFile writes a bitmap as JPEG at quality 90 under the app's cache
 * directory, replacing any file with that name, and delFile deletes a path.
 */
package com.dm.xiaohongqi.util.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 临时图片文件
 */
public class FileUtil {

    //把图片以JPEG保存到应用的缓存目录, 返回其路径
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // The error is only logged, and the path is still returned, so callers get a path
            // whether or not the write succeeded.
            Log.e("FileUtil", "saveFile: " + file, e);
        }
        return file.getAbsolutePath();
    }

    public static void delFile(String path) {
        // The boolean result of delete() is ignored, so a missing file is silently skipped.
        new File(path).delete();
    }
}
