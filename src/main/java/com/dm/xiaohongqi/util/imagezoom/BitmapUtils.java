/*
 * Image helpers: fileName takes the part of a path after the last '/', and reviewPicRotate turns a
 * bitmap upright according to its file's EXIF orientation.
 */
package com.dm.xiaohongqi.util.imagezoom;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

    //路径中的文件名
    public static String fileName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole string is returned; a path ending in '/'
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    //按照照片的EXIF方向旋转图片, 使其正向显示
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Flipped or transposed orientations, and missing tags, fall here and leave the
                // bitmap unrotated.
                default:
                    break;
            }
        } catch (IOException e) {
            Log.e("BitmapUtils", "reviewPicRotate: " + path, e);
        }
        // A read error also leaves degree at 0, so the input bitmap is returned as it is.
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A 90 or 270 degree turn swaps the sides, so 400x300 becomes 300x400; true asks for
        // filtered sampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
