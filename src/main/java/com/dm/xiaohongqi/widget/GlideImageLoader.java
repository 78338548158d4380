/*
 * Image-picker loader backed by Glide: displayImage loads a local file into the view using the
 * activity's lifecycle, and clearMemoryCache empties Glide's memory cache.
 */
package com.dm.xiaohongqi.widget;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dm.xiaohongqi.base.BaseApplication;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器的图片加载器 (Glide)
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The width and height arguments are ignored; Glide sizes the image to the target view.
        Glide.with(activity)
                .load(new File(path))
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Glide's clearMemory must be called on the main thread.
        Glide.get(BaseApplication.getInstance()).clearMemory();
    }
}
