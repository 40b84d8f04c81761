package net.fenvaro.android.xmlparser;

import static net.fenvaro.android.xmlparser.Fresh.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.example.administrator.flashlight2.AdPrefetcherActivity;
import com.example.administrator.flashlight2.MainActivity;
import com.google.android.gms.ads.AdNetworkStandIn;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAdView;

import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.promotionsdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 10: the main screen's banner, the app-open ad on the return from the background, and the
 * interstitial on back.
 */
public class AdsJobTest extends Fresh {

    @Test
    public void bannerAppOpenAdAndBackPress() {
        AdNetworkStandIn.answerNoFill("4320");
        ActivityController<MainActivity> controller = Fresh.open(MainActivity.class, null);
        MainActivity main = controller.get();
        Fresh.idle();
        assertEquals(View.VISIBLE, MainActivity.adLayout.getVisibility());
        assertEquals("4319", ((AdView) MainActivity.adLayout.getChildAt(0)).getAdUnitId());

        // A rotation starts the screen anew but is no return from the background.
        RuntimeEnvironment.setQualifiers("+land");
        main = controller.configurationChange().get();
        for (Intent started; (started = next(main)) != null; ) {
            assertNotEquals(AbstractApplication.ACTION_APP_OPEN_AD, started.getAction());
        }

        // Back from the background: the application opens the app-open ad screen.
        controller.pause().stop().restart().resume();
        Intent open;
        do {
            // A flash promotion may open too, when another test left the promotion server running.
            open = next(main);
        } while (!AbstractApplication.ACTION_APP_OPEN_AD.equals(open.getAction()));
        assertEquals(AdPrefetcherActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        AdPrefetcherActivity prefetcher = Fresh.open(AdPrefetcherActivity.class, open).get();
        FrameLayout frame = prefetcher.findViewById(R.id.ad_frame);
        View ad = frame.getChildAt(0);
        assertTrue(ad instanceof AppOpenAdView);
        ad.performClick();
        assertTrue(prefetcher.isFinishing());

        assertTrue(AdManager.getInstance().isInterstitialLoaded());
        main.onBackPressed();
        assertFalse(AdManager.getInstance().isInterstitialLoaded());
        assertTrue(main.isFinishing());
    }
}
