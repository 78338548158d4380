// Stand-in for the ImagePicker library (com.lzy.imagepicker, not served by any registry here): only the crop
// frame shapes are used (ImagePicker.setStyle); this stand-in does not crop.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
