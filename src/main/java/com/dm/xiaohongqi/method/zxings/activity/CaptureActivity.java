/*
 * Runs the camera preview on a SurfaceView and tries to decode a QR code from each preview frame
 * with ZXing. The camera is opened in onResume and released in onPause. Preview starts only when
 * both the camera and the surface exist, whichever comes first. Once a code is read, frame
 * callbacks are switched off, the trailing bike number is pulled from the text and passed to
 * onScanned. Subclasses can override onScanned and call restartScan to read again.
 */
package com.dm.xiaohongqi.method.zxings.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.ui.mine.MobikeOpenActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫码：相机预览，逐帧识别车上的二维码（车辆编号）
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private ImageView left_title_back;
    protected TextView normal_title_text;
    private TextView right_title_text, tv_manual;
    private SurfaceView sv_preview;
    /**
     * Surface creation and onResume can come in either order; this flag lets onResume start the
     * preview when the surface is already there.
     */
    private boolean hasSurface;
    /** 相机：onResume 打开，onPause 释放 */
    protected Camera camera;
    /**
     * Read from the camera's preview size, because each frame's bytes must be interpreted with
     * exactly these dimensions.
     */
    private int previewWidth, previewHeight;
    /**
     * One reader is reused for every frame, which is why it is reset after each decode attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    public int getLayoutID() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("扫码");
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        right_title_text.setVisibility(View.GONE);
        sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
        tv_manual = (TextView) findViewById(R.id.tv_manual);
    }

    @Override
    public void getData() {
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_manual.setOnClickListener(this);
        sv_preview.getHolder().addCallback(this);
    }

    @Override
    protected void doOther() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview instead.
        if (hasSurface) {
            startPreview(sv_preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The callback is removed before stopping and releasing, so no frame is delivered to a
        // released camera. camera is then set to null so surfaceCreated and restartScan skip it.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // The surface can come back while paused; the preview then waits for onResume to open the
        // camera.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 识别一帧预览图像（NV21），识别到二维码后暂停识别并交给 onScanned
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Uses the whole frame as the scan area (left 0, top 0, full width and height),
        // unmirrored; only the luminance bytes at the start of the NV21 frame are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            //这一帧没有二维码，继续识别
            return;
        } finally {
            // Runs on both success and failure, so state from one frame never carries into the
            // next.
            reader.reset();
        }
        // Stops decoding after the first hit, so onScanned is called once per code; restartScan
        // turns it back on.
        camera.setPreviewCallback(null);
        onScanned(bikeNumber(result.getText()));
    }

    /**
     * 二维码内容为车辆编号，或以车辆编号结尾的链接
     */
    private static String bikeNumber(String text) {
        // Takes the last run of letters and digits: "code=AB123" gives "AB123". If the text ends
        // in another character, such as "/", nothing matches and the whole trimmed text is used.
        Matcher matcher = Pattern.compile("[0-9A-Za-z]+$").matcher(text.trim());
        return matcher.find() ? matcher.group() : text.trim();
    }

    /**
     * 扫到车辆编号：返回给调用页面
     */
    protected void onScanned(String number) {
        // The number goes back under the key "equip"; the screen closes right away.
        setResult(RESULT_OK, new Intent().putExtra("equip", number));
        finish();
    }

    /**
     * 重新开始识别
     */
    protected void restartScan() {
        // Does nothing while paused, since camera is null then; onResume sets the callback again.
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_manual:
                //手动输入编号
                startActivity(new Intent(this, MobikeOpenActivity.class).putExtra("type", getIntent().getStringExtra("type")));
                finish();
                break;
        }
    }
}
