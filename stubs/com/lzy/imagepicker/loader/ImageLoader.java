// Stand-in for the ImagePicker library (com.lzy.imagepicker, not served by any registry here): how the picker
// loads an image file into a view; the app supplies the implementation (widget.GlideImageLoader).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
