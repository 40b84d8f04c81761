package com.example.administrator.flashlight2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Description 「闪光灯支持检查」: whether the device has a flash, and whether the legacy
 * android.hardware.Camera path is used (below Android N).
 */
final class CameraSupport {

    static boolean hasFlashlight(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    static boolean usesLegacyCamera() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

}
