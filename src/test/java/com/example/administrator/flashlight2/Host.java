package com.example.administrator.flashlight2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device the tests run the app on: a back camera with a flash, and the main looper driven
 * while background work (the promotion download) finishes.
 */
public final class Host {

    public static final String BACK_CAMERA = "0";

    public static Application deviceWithFlash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(BACK_CAMERA, characteristics);
        return app;
    }

    public static void grantCamera(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    public static boolean torchOn(Application app) {
        return shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).getTorchMode(BACK_CAMERA);
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Runs the main looper for ms of real time; returns when (ms from the start) the torch changed. */
    public static List<Long> torchChanges(Application app, long ms) throws InterruptedException {
        List<Long> changes = new ArrayList<>();
        boolean torch = torchOn(app);
        long start = System.currentTimeMillis();
        for (long now = 0; now < ms; now = System.currentTimeMillis() - start) {
            shadowOf(Looper.getMainLooper()).idle();
            if (torchOn(app) != torch) {
                torch = !torch;
                changes.add(now);
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return changes;
    }
}
