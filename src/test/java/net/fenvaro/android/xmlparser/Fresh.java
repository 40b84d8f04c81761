/*
 * Base class for the SDK's Robolectric tests. Before each test it resets the static state the
 * tests share; after each test it destroys every activity opened through open and resets that
 * state again. app() clears the ad manager singleton, empties and applies the app list, drops the
 * pending promotion and flash bitmap, reruns AppConfig.init, forgets the main activity instance,
 * places consent outside the EEA and calls AdNetworkStandIn.answerNoFill(). The static helpers
 * also let tests in other packages open activities, read started intents and run the main looper.
 */
package net.fenvaro.android.xmlparser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.administrator.flashlight2.MainActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdNetworkStandIn;

import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import promotion.server.PromotionServer;

/**
 * Base of the SDK's tests: resets the process-wide state they touch and keeps the activities they
 * open, to destroy them afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Fresh {

    protected Application app;

    @Before
    public void freshApp() {
        app = app();
    }

    @After
    public void closeActivities() {
        close();
    }

    /**
     * Static, so it collects controllers across all tests; close empties it each time.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.instance = null;
        AppConfig.setAppList(new ArrayList<>());
        AppConfig.applyAppList(app);
        AppConfig.appPackageName = null;
        AppConfig.flashAdBitmap = null;
        AppConfig.init(app);
        MainActivity.instance = null;
        ConsentInformation.setLocatedInEea(false);
        AdNetworkStandIn.answerNoFill();
        return app;
    }

    public static void server() {
        try {
            PromotionServer.start();
        } catch (UncheckedIOException e) {
            // Another test JVM on this machine serves the same files on the port.
        }
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    public static void close() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        opened.clear();
        // Resetting after the destroys also undoes any state those destroy callbacks changed.
        app();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by the given time, running every task that falls due in
     * that span.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
