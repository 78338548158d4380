// Stand-in for the ImagePicker library (com.lzy.imagepicker, not served by any registry here): one picked image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** File name (MediaStore _display_name). */
    public String name;
    /** Full file path (MediaStore _data). */
    public String path;
}
