/*
 * Tests the consent branches of the app-open ad screen under two Robolectric shadows. RequestLog
 * records the last AdRequest passed to AppOpenAd.load and then runs the real load. LateConsent
 * forwards requestConsentInfoUpdate to the real ConsentInformation, or, while hold is set, keeps
 * the listener so a test can answer later. setUp idles the looper until the application's app-open
 * ad manager holds an ad, then clears the shadows' static state. open sets the EEA location and
 * the stored consent status before opening the screen and idling it.
 */
package net.fenvaro.android.xmlparser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.view.View;

import com.example.administrator.flashlight2.AdPrefetcherActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import net.fenvaro.android.xmlparser.Fresh;
import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The consent branches of the app-open ad screen (AdPrefetcherActivity, timeout 3 s).
 */
@Config(shadows = {ConsentTest.RequestLog.class, ConsentTest.LateConsent.class})
public class ConsentTest extends Fresh {

    /** Keeps the last app-open ad request, then loads as usual. */
    @Implements(AppOpenAd.class)
    public static class RequestLog {
        /**
         * Static shadow state outlives each test, so setUp resets it to null.
         */
        static AdRequest last;

        @Implementation
        protected static void load(Context context, String unitId, AdRequest request, int orientation,
                                   AppOpenAd.AppOpenAdLoadCallback callback) {
            last = request;
            // Goes through RealAd so that the real load runs rather than this shadow again.
            reflector(RealAd.class).load(context, unitId, request, orientation, callback);
        }
    }

    // @Static matches the static load method, and @Direct calls the real code behind the shadow.
    @ForType(AppOpenAd.class)
    interface RealAd {
        @Static
        @Direct
        void load(Context context, String unitId, AdRequest request, int orientation,
                  AppOpenAd.AppOpenAdLoadCallback callback);
    }

    /** Holds the consent answer back while hold is set. */
    @Implements(ConsentInformation.class)
    public static class LateConsent {
        /**
         * Only the latest held listener is kept; a later request while hold is set replaces it.
         */
        static boolean hold;
        static ConsentInfoUpdateListener held;
        @RealObject
        ConsentInformation real;

        @Implementation
        protected void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
            if (hold) {
                held = listener;
            } else {
                // The @RealObject instance lets the call reach the real ConsentInformation behind
                // this shadow.
                reflector(RealConsent.class, real).requestConsentInfoUpdate(publisherIds, listener);
            }
        }
    }

    @ForType(ConsentInformation.class)
    interface RealConsent {
        @Direct
        void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener);
    }

    private AppOpenAdManager appOpenAds;

    @Before
    public void setUp() {
        Fresh.idle();
        appOpenAds = AbstractApplication.getAppOpenAdManager();
        // A preloaded ad must exist before each test, since the branches below depend on having
        // one or clearing it.
        assertNotNull(appOpenAds.appOpenAd);
        RequestLog.last = null;
        LateConsent.hold = false;
    }

    private AbsAdPrefetcherActivity open(boolean inEea, ConsentStatus status) {
        ConsentInformation.setLocatedInEea(inEea);
        ConsentInformation.getInstance(app).setConsentStatus(status);
        AdPrefetcherActivity activity = Fresh.open(AdPrefetcherActivity.class, null).get();
        Fresh.idle();
        return activity;
    }

    @Test
    public void eeaNonPersonalizedShowsAdAndReloadsWithNpa() {
        // In the EEA with non-personalized consent, the ad shows and a click closes the screen;
        // the reload that follows carries npa set to "1" in the AdMob extras.
        AbsAdPrefetcherActivity activity = open(true, ConsentStatus.NON_PERSONALIZED);
        assertEquals(View.VISIBLE, activity.adFrame.getVisibility());
        activity.adFrame.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("1", RequestLog.last.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void eeaUnknownShowsNoAdAndFinishesAfterTimeout() {
        // Unknown consent in the EEA shows no ad and loads none, and the screen finishes only at
        // the 3 s timeout: not at 2900 ms, but at 3000 ms.
        AbsAdPrefetcherActivity activity = open(true, ConsentStatus.UNKNOWN);
        assertEquals(0, activity.adFrame.getChildCount());
        assertNull(RequestLog.last);
        Fresh.idleFor(2900);
        assertFalse(activity.isFinishing());
        Fresh.idleFor(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outsideEeaWithoutAdLoadsPersonalizedAndFinishes() {
        // Outside the EEA with no ad ready, the frame is hidden and a load without AdMob extras
        // fills the manager again, while the screen waits out the timeout.
        appOpenAds.appOpenAd = null;
        AbsAdPrefetcherActivity activity = open(false, ConsentStatus.UNKNOWN);
        assertEquals(View.GONE, activity.adFrame.getVisibility());
        assertNull(RequestLog.last.getNetworkExtrasBundle(AdMobAdapter.class));
        assertNotNull(appOpenAds.appOpenAd);
        Fresh.idleFor(3000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeoutOrLeavingBeforeConsentShowsNoAd() {
        // The consent answer is held past the 3 s timeout, so the screen finishes first; the late
        // answer then adds no view, and the ad remains in the manager.
        LateConsent.hold = true;
        AbsAdPrefetcherActivity activity = open(false, ConsentStatus.PERSONALIZED);
        Fresh.idleFor(3000);
        assertTrue(activity.isFinishing());
        LateConsent.held.onConsentInfoUpdated(ConsentStatus.PERSONALIZED);
        assertEquals(0, activity.adFrame.getChildCount());
        assertNotNull(appOpenAds.appOpenAd);

        // Left (or rotated) before the answer: the ad stays for the next screen.
        Robolectric.buildActivity(AdPrefetcherActivity.class).setup().destroy();
        LateConsent.held.onConsentInfoUpdated(ConsentStatus.PERSONALIZED);
        assertNotNull(appOpenAds.appOpenAd);
    }
}
