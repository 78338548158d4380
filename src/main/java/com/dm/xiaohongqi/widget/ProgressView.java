/*
 * Draws a row of four step icons joined by white lines, with a label under each icon, sized from
 * the screen rather than from the view. setImages must be called with at least four drawable ids
 * before the view is measured or drawn. It calls init, which decodes the bitmaps and computes
 * lineWid, the paddings and the text offset that onMeasure and onDraw read. Horizontal gaps split
 * the leftover screen width into five equal parts. Vertical sizes scale from a 1280-pixel
 * reference height to the real screen height.
 */
package com.dm.xiaohongqi.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class ProgressView extends View {

    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Paint paint;
    /**
     * Drawable ids passed to setImages; init decodes only the first four.
     */
    private int[] images;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Pixel width of the first label, measured in onDraw and then used to center all four labels.
     */
    private int TextWid;
    private int bitWid;
    private int TextTopPindding = 0;
    /**
     * Gap in pixels before the first icon, between neighbouring icons, and after the last one.
     */
    private int lineWid;
    private String text = "手机验证";
    private int wid1;
    private int wid2;
    private int wid3;
    private int wid4;
    private int paddingTop;
    private int paddingBottom;

    public ProgressView(Context context) {
        super(context);

    }


    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The context must be an Activity, because init casts it to read the display metrics.
     */
    public void setImages(Context context, int[] images) {
        this.images = images;
        init(context, images);
    }

    private void init(Context context, int[] images) {

        //获得屏幕分辨率对象
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

        // The full display size drives every layout value below. For example, a 720-wide screen
        // with four 100-pixel icons leaves 320 pixels, so lineWid is 64: one gap before each icon
        // and one after the last.
        mScreenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        mScreenHeight = metric.heightPixels;  // 屏幕高度（像素）
        //图片1
        bitmap1 = BitmapFactory.decodeResource(context.getResources(), images[0]);
        //图片2
        bitmap2 = BitmapFactory.decodeResource(context.getResources(), images[1]);
        //图片3
        bitmap3 = BitmapFactory.decodeResource(context.getResources(), images[2]);
        //图片4
        bitmap4 = BitmapFactory.decodeResource(context.getResources(), images[3]);
        //线的长度
        lineWid = (mScreenWidth - bitmap1.getWidth() - bitmap2.getWidth() - bitmap3.getWidth() - bitmap4.getWidth()) / 5;
        bitWid = bitmap1.getWidth() / 2;

        //图片的宽度
        wid1 = bitmap1.getWidth();
        wid2 = bitmap2.getWidth();
        wid3 = bitmap3.getWidth();
        wid4 = bitmap4.getWidth();
        //画笔
        paint = new Paint();
        // Scales from a 1280-pixel reference height: on a 1920-high screen, paddingTop is
        // 58/1280*1920 = 87, paddingBottom is 81 and TextTopPindding is 99.
        paddingTop = (int) (58 / 1280.0 * mScreenHeight);
        paddingBottom = (int) (54 / 1280.0 * mScreenHeight);
        TextTopPindding = (int) (66 / 1280.0 * mScreenHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (images.length >= 0) {

            //从左往右
            Rect scanRect1 = new Rect(lineWid, paddingTop, lineWid + bitmap1.getWidth(), bitmap1.getWidth() + paddingTop);
            // Left edges step by lineWid plus the widths of the icons before them. Icons 1 and 2
            // are drawn in squares of icon 1's width. Icons 3 and 4 keep their own width and move
            // down by half the width difference, so they are centered on icon 1's middle line.
            Rect scanRect2 = new Rect(lineWid * 2 + bitmap1.getWidth(), paddingTop, lineWid * 2 + bitmap1.getWidth() * 2, bitmap1.getWidth() + paddingTop);
            Rect scanRect3 = new Rect(lineWid * 3 + bitmap1.getWidth() * 2, paddingTop + (wid1 - wid3) / 2, lineWid * 3 + wid1 + wid2 + wid3, wid3 + paddingTop + (wid1 - wid3) / 2);
            Rect scanRect4 = new Rect(lineWid * 4 + wid1 + wid2 + wid3, paddingTop + (wid1 - wid4) / 2, lineWid * 4 + wid1 + wid2 + wid3 + wid4, (wid1 - wid4) / 2 + paddingTop + wid4);

            canvas.drawBitmap(bitmap1, null, scanRect1, paint);
            canvas.drawBitmap(bitmap2, null, scanRect2, paint);
            canvas.drawBitmap(bitmap3, null, scanRect3, paint);
            canvas.drawBitmap(bitmap4, null, scanRect4, paint);

            // The connecting lines sit half of icon 1's width below paddingTop and span the gaps
            // between neighbouring icons.
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1);
            canvas.drawLine(lineWid + bitmap1.getWidth(), bitmap1.getWidth() / 2 + paddingTop, lineWid * 2 + bitmap1.getWidth(), bitmap1.getWidth() / 2 + paddingTop, paint);
            canvas.drawLine(lineWid * 2 + bitmap1.getWidth() * 2, bitmap1.getWidth() / 2 + paddingTop, lineWid * 3 + bitmap1.getWidth() * 2, bitmap1.getWidth() / 2 + paddingTop, paint);
            canvas.drawLine(lineWid * 3 + wid1 + wid2 + wid3, bitmap1.getWidth() / 2 + paddingTop, lineWid * 4 + wid1 + wid2 + wid3, bitmap1.getWidth() / 2 + paddingTop, paint);
            // The text size is 26/720 of the screen width, rounded down: 720 wide gives 25px, as the
            // product falls just below 26. onMeasure reserves the same height below the icons.
            int size = (int) (26 / 720.0 * mScreenWidth);
            paint.setTextSize(size);//设置字体大小
            paint.setAntiAlias(true);//设置成抗锯齿模式
            // Measured after setTextSize, because measureText depends on the text size.
            TextWid = (int) paint.measureText(text);
            Log.i("DAMAI", "onDraw: " + TextTopPindding);


            // Each label's x is its icon's center minus half of TextWid. Its baseline sits
            // TextTopPindding below the bottom of icon 1.
            canvas.drawText(text, (lineWid + bitmap1.getWidth() / 2) - TextWid / 2, bitmap1.getWidth() + TextTopPindding + paddingTop, paint);//txt:文本内容 x:文本区域的左边界X轴坐标 y:文本区域的底部Y轴坐标

            canvas.drawText("押金充值", (lineWid * 2 + bitmap1.getWidth() / 2 + bitmap1.getWidth()) - TextWid / 2, bitmap1.getWidth() + TextTopPindding + paddingTop, paint);//txt:文本内容 x:文本区域的左边界X轴坐标 y:文本区域的底部Y轴坐标

            canvas.drawText("实名认证", (lineWid * 3 + bitmap3.getWidth() / 2 + bitmap1.getWidth() * 2) - TextWid / 2, bitmap1.getWidth() + TextTopPindding + paddingTop, paint);//txt:文本内容 x:文本区域的左边界X轴坐标 y:文本区域的底部Y轴坐标

            canvas.drawText("立即用车", (lineWid * 4 + bitmap4.getWidth() / 2 + bitmap1.getWidth() * 2 + bitmap3.getWidth()) - TextWid / 2, bitmap1.getWidth() + TextTopPindding + paddingTop, paint);//txt:文本内容 x:文本区域的左边界X轴坐标 y:文本区域的底部Y轴坐标
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height = icon 1 width + TextTopPindding + text size + paddingTop + paddingBottom. For
        // example, 100 + 66 + 25 + 58 + 54 = 303.
        setMeasuredDimension(widthMeasureSpec, bitmap1.getWidth() + TextTopPindding + (int) (26 / 720.0 * mScreenWidth) + paddingTop + paddingBottom);
    }
}
