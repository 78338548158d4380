/*
 * Draws its image clipped to a circle. Both constructors force CENTER_CROP, so an XML scaleType is
 * overridden. onDraw rebuilds the clip path from the current size and padding on every draw. The
 * circle is centred in the padded area with a radius of half its shorter side, so 200x100 content
 * gives a radius of 50.
 */
package com.dm.xiaohongqi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its drawable (centre-cropped) clipped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {
    /**
     * Kept as a field and reset on each draw instead of allocating a new Path inside onDraw.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restore keep the circular clip to the image only, so later drawing on the
        // canvas is not cropped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
