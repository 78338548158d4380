/*
 * Reads the image twice: the first decode gets only the size, then sampleSize doubles until both
 * sides fit the limits. The second decode loads the pixels at that sample size. An IOException is
 * logged and gives null.
 */
package com.dm.xiaohongqi.util.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩: decodes the image at options.uri, sampled down (by powers of two) until it fits
 * maxWidth x maxHeight.
 */
public class ImageCompress {

    public Bitmap compressFromUri(Context context, CompressOptions options) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(options.uri);
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, and the
            // stream is used up, so it is reopened below.
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            int sampleSize = 1;
            // For example, 4000x3000 with limits 1080x1920 tries 1 (4000 too wide), then 2 (2000
            // too wide), then 4 (1000x750 fits), so the sample size is 4.
            while (bounds.outWidth / sampleSize > options.maxWidth
                    || bounds.outHeight / sampleSize > options.maxHeight) {
                sampleSize *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            // The decoder rounds inSampleSize down to a power of two; this loop only produces
            // powers of two, so the value is used as it is.
            decode.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(options.uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decode);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Log.e("ImageCompress", "compressFromUri: " + options.uri, e);
            return null;
        }
    }

    /**
     * All fields start as null or 0 and must be set by the caller; a limit of 0 pushes the sample
     * size above the image size.
     */
    public static class CompressOptions {
        public Uri uri;
        public int maxWidth;
        public int maxHeight;
    }
}
