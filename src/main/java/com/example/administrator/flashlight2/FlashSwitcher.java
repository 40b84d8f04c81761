/*
 * Switches the torch on every back-facing camera that reports a flash unit, through
 * CameraManager.setTorchMode, and reports back through FlashCallback. Below API 24 it does nothing
 * and never calls back.
 */
package com.example.administrator.flashlight2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Description 「打开/关闭闪光灯」
 */
final class FlashSwitcher {

    interface FlashCallback {
        void onResult(Boolean result);
    }

    @TargetApi(Build.VERSION_CODES.N)
    static void setTorch(Context context, boolean on, FlashCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                String[] list = manager.getCameraIdList();
                for (String id : list) {
                    CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                    Boolean hasFlash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                    // Both characteristics may be null, so each is checked before unboxing; front
                    // or external lenses and cameras without a flash are skipped.
                    if (hasFlash != null && hasFlash && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                        try {
                            manager.setTorchMode(id, on);
                        } catch (IllegalArgumentException e) {
                            // A camera that rejects its id is skipped without a callback, and the
                            // loop moves on to the next id.
                            continue;
                        }
                        if (callback != null) {
                            // The callback receives the inverse of on, and it fires once per
                            // camera switched, so two matching cameras give two calls.
                            callback.onResult(!on);
                        }
                    }
                }
            } catch (CameraAccessException e) {
                // Access errors are only printed; any other Exception or Error is caught and
                // ignored, and in both cases the remaining cameras are not visited.
                e.printStackTrace();
            } catch (Exception | Error e) {
            }
        }
    }

}
