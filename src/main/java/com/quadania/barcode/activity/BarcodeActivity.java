/*
 * Scans QR codes from the camera. Once the preview surface exists, the default camera streams
 * frames to onPreviewFrame, and each frame is tried with a QRCodeReader. The first success, or any
 * camera failure, ends the activity with result code 100. The preview size is read once at open
 * and used for every frame, and the camera is released on success, on failure and when the surface
 * goes away.
 */
package com.quadania.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadania.bob.R;

import java.io.IOException;

/**
 * 二维码扫描：相机预览的每一帧交给 zxing 识别，识别到后以结果码 100 返回，
 * extras 为 result（文本，相机打不开时为空）、width、height（帧的大小）。
 */
@SuppressWarnings("deprecation")
public class BarcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "BarcodeActivity";
    public static final int RESULT_BARCODE = 100;

    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /**
     * Frame size from the camera's current preview setting, read once in surfaceCreated.
     */
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_activity);
        SurfaceView preview = (SurfaceView) findViewById(R.id.barcode_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // 没有相机或相机被占用
            Log.e(TAG, "camera: " + e);
            // Even a failure returns RESULT_BARCODE, with a null result and a 0 × 0 size, so
            // callers must check the text.
            finishWithResult(null, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        decodeFrame(data, previewWidth, previewHeight);
    }

    // 识别一帧（NV21，只用亮度部分）；识别到就返回结果并关闭
    private boolean decodeFrame(byte[] data, int width, int height) {
        // Uses the whole frame with no crop or mirroring; in NV21 the first width × height bytes
        // are luminance, e.g. 307200 bytes of a 640 × 480 frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            finishWithResult(result.getText(), width, height);
            return true;
        } catch (ReaderException e) {
            // No code in this frame; the next frame is tried.
            return false;
        } finally {
            // Resetting after every attempt keeps one frame's state out of the next.
            reader.reset();
        }
    }

    private void finishWithResult(String text, int width, int height) {
        // Releasing first stops further frames from reaching decodeFrame after a result.
        releaseCamera();
        Intent data = new Intent();
        data.putExtra("result", text);
        data.putExtra("width", width);
        data.putExtra("height", height);
        setResult(RESULT_BARCODE, data);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback before stopping means no frame arrives for a released camera,
            // and the null check makes the later call from surfaceDestroyed a no-op.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
