package com.example.administrator.flashlight2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.fenvaro.android.xmlparser.AppConfig;

import promotion.server.PromotionServer;

import fenvaro.app.tools.flashlight.R;

/**
 * The README's start command: launches the app the way Android would, with the promotion server
 * stand-in running, follows it to the main screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PromotionServer.start();
        Application app = Host.deviceWithFlash();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // First launch: the user ticks the privacy box and taps Start.
        launch.findViewById(R.id.ll_privacy).performClick();
        launch.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = screen.get();
        // The user allows the camera.
        Host.grantCamera(app);
        main.onRequestPermissionsResult(1, main.permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idleUntil(() -> !AppConfig.isGiftListEmpty() && main.service != null);
        // The promotion icon turns every ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        System.out.println("Main screen");
        System.out.println("  light: " + (main.lightOn ? "on" : "off") + " (torch " + (Host.torchOn(app) ? "on" : "off") + ")");
        System.out.println("  mode wheel: " + (main.modeWheel.getCurrentItem() == 10 ? "sos" : String.valueOf(main.modeWheel.getCurrentItem())));
        System.out.println("  sound: " + (main.soundEnabled ? "on" : "off"));
        View promotion = main.findViewById(net.fenvaro.promotionsdk.R.id.promotion_play_icon_layout);
        System.out.println("  promotion: " + (promotion.getVisibility() == View.VISIBLE
                ? ((TextView) main.findViewById(net.fenvaro.promotionsdk.R.id.promotion_play_icon_layout_app_info)).getText() : "none"));
        System.out.println("  banner: " + (MainActivity.adLayout.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // Closed with its service, so neither hears the tests that follow.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
