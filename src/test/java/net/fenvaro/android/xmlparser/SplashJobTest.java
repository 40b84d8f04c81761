package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import net.fenvaro.android.xmlparser.splash.SplashActivity;

import org.junit.Test;

/**
 * Job 12: the ad splash.
 */
public class SplashJobTest extends Fresh {

    @Test
    public void showsAdOnFirstLaunchElseWaits() {
        // First launch: the interstitial shows once loaded and its close finishes the splash.
        SplashActivity first = Fresh.open(SplashActivity.class, null).get();
        Fresh.idle();
        assertTrue(first.isFinishing());

        AppConfig.setFirstLaunch(app, false);
        SplashActivity later = Fresh.open(SplashActivity.class, null).get();
        Fresh.idleFor(2400);
        assertFalse(later.isFinishing());
        Fresh.idleFor(100);
        assertTrue(later.isFinishing());
    }
}
