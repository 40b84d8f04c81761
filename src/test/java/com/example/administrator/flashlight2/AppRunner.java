package com.example.administrator.flashlight2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.Fresh;
import net.fenvaro.android.xmlparser.ads.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: the device with a flash, the SDK's static state reset, and every
 * activity and service a test makes destroyed after it, so no EventBus registration or blink
 * thread outlives the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {

    Application app;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void resetApp() {
        Fresh.app();
        app = Host.deviceWithFlash();
    }

    @After
    public void endApp() {
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) controller.destroy();
        }
        // Lets a main screen's unbinding destroy its service.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceController<?> controller : services) controller.destroy();
        MainActivity.instance = null;
        AdManager.instance = null;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        return controller.setup().get();
    }

    <T extends Service> T startService(Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent);
        services.add(controller);
        return controller.create().startCommand(0, 1).get();
    }

    /** The main screen with the camera allowed, once MainService is bound (the light is on). */
    MainActivity startLit() throws InterruptedException {
        Host.grantCamera(app);
        MainActivity main = open(MainActivity.class, null);
        assertTrue(Host.idleUntil(() -> main.service != null));
        return main;
    }

    /** The system's answer to the camera request, delivered the way Activity receives it. */
    static void answerPermission(MainActivity main, int result) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", main.permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
    }

    /** Denies the camera, then presses a button of the dialog that follows. */
    static void answerDialog(MainActivity main, int button) {
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Down at the first y, a move to each later one, up at the last. */
    static void gesture(View view, float... ys) {
        touch(view, MotionEvent.ACTION_DOWN, 10, ys[0]);
        for (int i = 1; i < ys.length; i++) touch(view, MotionEvent.ACTION_MOVE, 10, ys[i]);
        touch(view, MotionEvent.ACTION_UP, 10, ys[ys.length - 1]);
    }

    static void tap(View view) {
        gesture(view, 10);
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
