/*
 * Tests AdManager and BannerAdHelper against AdNetworkStandIn, which decides for each ad unit id
 * whether a load fills. Its answers are posted to the main looper, so each test calls Fresh.idle()
 * before checking a load result. answerNoFill only adds ids until it is called with none, so later
 * steps in a test keep the ids that earlier steps blocked.
 */
package net.fenvaro.android.xmlparser.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdNetworkStandIn;
import com.google.android.gms.ads.AdView;

import net.fenvaro.android.xmlparser.BannerLoadCallback;
import net.fenvaro.android.xmlparser.Fresh;

import org.junit.Test;

/**
 * AdManager's show interval and counter, and the interstitial and banner fallback chains.
 */
public class AdRulesTest extends Fresh {

    /**
     * Counts callback runs; JUnit builds a new test instance for each method, so it starts at zero
     * in every test.
     */
    private int count;

    @Test
    public void interstitialShowsEveryIntervalNeverTwiceInARow() {
        AdManager ads = AdManager.getInstance();
        // The interval is 3: after a show, the third showInterstitial call is the next to show, as
        // the asserts below trace.
        ads.loadAd(app, 3, true);
        Fresh.idle();
        // The first call shows and runs the callback once.
        assertTrue(ads.showInterstitial(() -> count++));
        assertEquals(1, count);
        Fresh.idle();
        assertTrue(ads.isInterstitialLoaded());
        // Right after a show, tryShowInterstitial declines even though an ad is loaded.
        assertFalse(ads.tryShowInterstitial());
        assertFalse(ads.showInterstitial(null));
        assertFalse(ads.showInterstitial(null));
        // This is the third call since the last show (false, false, then true).
        assertTrue(ads.showInterstitial(null));
        Fresh.idle();
        assertFalse(ads.showInterstitial(null));
        // After one more declined showInterstitial call, tryShowInterstitial shows.
        assertTrue(ads.tryShowInterstitial());
        Fresh.idle();
        // With suppressed set, nothing shows and the loaded ad is kept.
        ads.suppressed = true;
        assertFalse(ads.tryShowInterstitial());
        assertTrue(ads.isInterstitialLoaded());
    }

    @Test
    public void interstitialFallsBackAndADueAdStaysDue() {
        AdManager ads = AdManager.getInstance();
        AdNetworkStandIn.answerNoFill("4323");
        ads.loadAd(app, 3, false);
        Fresh.idle();
        assertEquals("4322", ads.interstitialAd.getAdUnitId());
        assertTrue(ads.isInterstitialLoaded());

        // 4323 is still in the set, so the chain runs out at 4321 with nothing loaded.
        AdNetworkStandIn.answerNoFill("4322", "4321");
        ads.loadAd(app, 3, false);
        Fresh.idle();
        assertEquals("4321", ads.interstitialAd.getAdUnitId());
        assertFalse(ads.isInterstitialLoaded());
        // Neither call shows while no ad is loaded; once the set is cleared and a new load fills,
        // the third call shows.
        assertFalse(ads.showInterstitial(null));
        assertFalse(ads.showInterstitial(null));
        AdNetworkStandIn.answerNoFill();
        ads.loadAd(app, 3, false);
        Fresh.idle();
        assertTrue(ads.showInterstitial(null));
    }

    @Test
    public void bannerFallsBackToTypeZeroAndEndsThere() {
        BannerLoadCallback callback = new BannerLoadCallback() {
            @Override
            public void onLoaded() {
                count++;
            }
        };
        // Type 2 with 4320 and 4319 unfilled falls back to 4318, which fills.
        AdNetworkStandIn.answerNoFill("4320", "4319");
        LinearLayout container = container();
        BannerAdHelper.createBannerAd(app, container, null, 2, "", false, false, callback);
        Fresh.idle();
        assertEquals(1, container.getChildCount());
        assertEquals("4318", ((AdView) container.getChildAt(0)).getAdUnitId());
        // onLoaded ran once, for the filled banner only.
        assertEquals(1, count);

        // 4318 joins the unfilled ids, so every unit in the chain fails: no view is added and
        // onLoaded is not called again.
        AdNetworkStandIn.answerNoFill("4318");
        LinearLayout empty = container();
        BannerAdHelper.createBannerAd(app, empty, null, 2, "", true, true, callback);
        Fresh.idle();
        assertEquals(0, empty.getChildCount());
        assertEquals(1, count);
    }

    /**
     * Builds a full-width, wrap-content LinearLayout to receive the banner view.
     */
    private LinearLayout container() {
        LinearLayout container = new LinearLayout(app);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }
}
