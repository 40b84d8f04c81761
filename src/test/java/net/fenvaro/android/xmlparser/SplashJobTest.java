/*
 * Tests the SDK's ad splash and the privacy splash built on AbstractSplashActivity. The two nested
 * subclasses set MainActivity as the launch target, and the second also sets mode to 1. The
 * privacy test runs the same steps on each: on first launch the splash waits for the privacy box
 * before going on, and later launches move on by themselves.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.view.View;

import java.util.Arrays;

import com.example.administrator.flashlight2.MainActivity;

import net.fenvaro.android.xmlparser.splash.AbstractSplashActivity;
import net.fenvaro.android.xmlparser.splash.SplashActivity;
import net.fenvaro.android.xmlparser.splash.SplashParams;
import net.fenvaro.promotionsdk.R;

import org.junit.Test;

/**
 * Job 12: the ad splash, and the privacy splash as an app subclasses it.
 */
public class SplashJobTest extends Fresh {

    @Test
    public void showsAdOnFirstLaunchElseWaits() {
        // First launch: the interstitial shows once loaded and its close finishes the splash.
        SplashActivity first = Fresh.open(SplashActivity.class, null).get();
        // On first launch, running the looper loads and closes the interstitial, which finishes
        // the splash.
        Fresh.idle();
        assertTrue(first.isFinishing());

        // Not a first launch: the splash finishes between 2400 ms and 2500 ms.
        AppConfig.setFirstLaunch(app, false);
        SplashActivity later = Fresh.open(SplashActivity.class, null).get();
        Fresh.idleFor(2400);
        assertFalse(later.isFinishing());
        Fresh.idleFor(100);
        assertTrue(later.isFinishing());
    }

    public static class FullScreenSplash extends AbstractSplashActivity {
        @Override
        protected SplashParams createParams() {
            SplashParams params = new SplashParams();
            params.launchTarget = MainActivity.class;
            return params;
        }
    }

    public static class DialogSplash extends FullScreenSplash {
        @Override
        protected SplashParams createParams() {
            SplashParams params = super.createParams();
            // Same target, with mode set to 1; the test expects the same behaviour as the default
            // mode.
            params.mode = 1;
            return params;
        }
    }

    @Test
    public void privacySplashAsksOnFirstLaunchThenGoesOnByItself() {
        for (Class<? extends AbstractSplashActivity> type : Arrays.asList(FullScreenSplash.class, DialogSplash.class)) {
            // Each type starts from a first launch, because the start button below moves past it.
            AppConfig.setFirstLaunch(app, true);
            AbstractSplashActivity first = Fresh.open(type, null).get();
            // After 2600 ms the start button and the privacy checkbox are on screen, and start
            // stays disabled until the privacy text is tapped.
            Fresh.idleFor(2600);
            View start = first.findViewById(R.id.btn_start);
            assertTrue(start.isShown());
            assertTrue(first.findViewById(R.id.cb_privacy).isShown());
            assertFalse(start.isEnabled());
            first.findViewById(R.id.tv_privacy).performClick();
            assertTrue(start.isEnabled());
            // Enabling start launches nothing by itself; only the start tap does.
            assertNull(Fresh.next(first));
            start.performClick();
            assertEquals(MainActivity.class.getName(), Fresh.next(first).getComponent().getClassName());
            assertTrue(first.isFinishing());

            // The first-launch flag is not set again here, so this open follows the accepted
            // launch and goes to MainActivity on its own within 2600 ms.
            AbstractSplashActivity later = Fresh.open(type, null).get();
            Fresh.idleFor(2600);
            assertEquals(MainActivity.class.getName(), Fresh.next(later).getComponent().getClassName());
            assertTrue(later.isFinishing());
        }
    }
}
