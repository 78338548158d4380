// Stand-in for the PictureProgressBar widget library (com.yanzhikai.pictureprogressbar, not served by any registry
// here): a horizontal bar filled up to the progress (0..100), with a picture riding on the filled end. The picture
// is the frame of the given drawables that belongs to the current progress; while the animation is stopped
// (setAnimRun(false)) the picture keeps the frame it had.
package com.yanzhikai.pictureprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PictureProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Drawable[] frames = new Drawable[0];
    private int progress;
    private boolean animRun;
    private int frame;

    public PictureProgressBar(Context context) {
        this(context, null);
    }

    public PictureProgressBar(Context context, AttributeSet attrs) {
        // The AttributeSet goes only to View, so none of the widget's own XML attributes, such as
        // bar colours, bar height or picture, are read here, unlike the library, where a layout
        // can set them.
        super(context, attrs);
    }

    public void setDrawableIds(int[] drawableIds) {
        frames = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            frames[i] = getContext().getResources().getDrawable(drawableIds[i], getContext().getTheme());
        }
        frame = frameForProgress();
        invalidate();
    }

    public void setAnimRun(boolean animRun) {
        this.animRun = animRun;
        if (animRun) {
            frame = frameForProgress();
        }
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        if (animRun) {
            frame = frameForProgress();
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return MAX;
    }

    private int frameForProgress() {
        return frames.length == 0 ? 0 : progress * (frames.length - 1) / MAX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int picture = frames.length == 0 ? 0 : frames[0].getIntrinsicHeight();
        int wanted = Math.max(picture, (int) (8 * getResources().getDisplayMetrics().density))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        Drawable picture = frames.length == 0 ? null : frames[frame];
        int pictureWidth = picture == null ? 0 : Math.min(picture.getIntrinsicWidth(), right - left);
        int pictureHeight = picture == null ? 0 : Math.min(picture.getIntrinsicHeight(), bottom - top);
        // the bar runs under the picture's centre, from half a picture in on each side
        float barLeft = left + pictureWidth / 2f;
        float barRight = right - pictureWidth / 2f;
        float barHeight = 6 * getResources().getDisplayMetrics().density;
        float centerY = (top + bottom) / 2f;
        float end = barLeft + (barRight - barLeft) * progress / MAX;

        paint.setColor(Color.LTGRAY);
        rect.set(barLeft, centerY - barHeight / 2, barRight, centerY + barHeight / 2);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paint);
        // The grey track, this red fill and the 6 dp bar height are fixed in this stub, with no
        // setter or attribute that changes them.
        paint.setColor(0xffD80C18);
        rect.set(barLeft, centerY - barHeight / 2, end, centerY + barHeight / 2);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paint);

        if (picture != null) {
            int pictureLeft = (int) (end - pictureWidth / 2f);
            int pictureTop = (int) (centerY - pictureHeight / 2f);
            picture.setBounds(pictureLeft, pictureTop, pictureLeft + pictureWidth, pictureTop + pictureHeight);
            picture.draw(canvas);
        }
    }
}
