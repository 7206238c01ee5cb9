/*
 * Reports camera capabilities as 0/1 flags: build clears the inherited dataMap, counts cameras,
 * checks for a front and a back camera, and asks PackageManager for the flash feature.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

public class GADCCamera extends GADCIData {
    public GADCCamera(Context context) {
        super(context);
    }
    /**
     * Scans each camera's info for the requested facing and returns true on the first match; below
     * Gingerbread, or if reading any info throws, it returns false.
     */
    private static boolean checkCameraFacing(final int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (facing == info.facing) {
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    private static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        // Any camera counts here, whichever way it faces.
        dataMap.put("has_camera", Camera.getNumberOfCameras() > 0 ? 1 : 0);
        dataMap.put("has_pre_camera", checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) ? 1 : 0);
        dataMap.put("has_back_camera", checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK) ? 1 : 0);
        PackageManager pm = context.getPackageManager();
        boolean hasFlash =pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        dataMap.put("has_flash", hasFlash ? 1 : 0);

        return dataMap;
    }
}
