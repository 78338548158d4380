/*
 * Draws one timeline marker: the trip_time_line picture scaled into a square, with an optional
 * vertical line hanging below it. init decodes the picture and sizes the square from the screen
 * width. setType chooses whether the line is drawn, and setLineHeight sets its length. onMeasure
 * makes the view tall enough for the square plus the line.
 */
package com.dm.xiaohongqi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;

/**
 * 信息时间线的展示
 *
 */
public class TimeCircle extends View {
    private int width;          //控件的宽度
    private Paint paint, mPaint;   //画笔
    private Bitmap bitmap;    //导入的图片
    private int mLineHeight;   //中间画线的长度
    private int Type;   //类型，为1时画线
    public TimeCircle(Context context) {
        super(context);
        init(context);

    }

    public TimeCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        //抗锯齿
        paint = new Paint();
        paint.setAntiAlias(true);

        //画杠杠的画笔
        mPaint = new Paint();
        // 10-pixel stroke used only for the connecting line.
        mPaint.setStrokeWidth(10);
        mPaint.setColor(0xffD80C18);
        mPaint.setAntiAlias(true);

        //获取图片
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.trip_time_line);
        // Scales the picture's pixel width from a 720-wide reference; a 40-pixel picture on a
        // 1080-wide screen gives 1080*40/720 = 60. Multiplying before dividing keeps integer
        // precision.
        width = BaseActivity.getScreenWidth() * bitmap.getWidth() / 720;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("mScreenHeight", "onDraw: ");
        Log.i("damai", "onDraw: " + Type);
        //绘制图片
        Rect scanRect = new Rect(0, 0, width, width);
        canvas.drawBitmap(bitmap, null, scanRect, paint);
        // Type 0, or any value other than 1, draws only the picture. Type 1 adds a line from the
        // picture's bottom center down by mLineHeight.
        if (Type == 0) {
        } else if (Type == 1) {
            //画线
            canvas.drawLine(width / 2, width, width / 2, mLineHeight + width, mPaint);
        }
    }


    //设置类型
    public void setType(int type) {
        Type = type;
        invalidate();
    }

    //修改线的高度
    public void setLineHeight(int lineHeight) {
        this.mLineHeight = lineHeight;
        // requestLayout is needed because the measured height depends on mLineHeight, and
        // invalidate redraws the line at its new length.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width ignores the parent's spec. The height is the square plus the line length, for
        // example 60 + 200 = 260.
        setMeasuredDimension(width, mLineHeight + width);
    }


}
