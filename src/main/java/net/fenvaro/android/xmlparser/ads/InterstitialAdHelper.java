/*
 * Loads interstitial ads through a fallback chain of three ad units, starting at tier 2 and moving
 * to tier 1, then tier 0, on each failure. Every tier makes a new InterstitialAd and hands it to
 * the callback through onAdCreated before requesting it, so the caller always holds the latest
 * attempt. After the ad closes, the same ad object is reloaded when reload is set and AppConfig
 * does not block reloads. sendAdRequest builds the consent-aware request used for both the first
 * load and these reloads.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.InterstitialLoadCallback;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

final class InterstitialAdHelper {

    public static void loadInterstitial(Context context, ConsentStatus status, String testDeviceId, boolean reload, InterstitialLoadCallback callback) {
        requestInterstitial(context, status, testDeviceId, reload, callback);
    }

    private static void requestInterstitial(Context context, ConsentStatus status, String testDeviceId, boolean reload,
                                            final InterstitialLoadCallback callback) {
        // The chain always begins at tier 2.
        loadInterstitialTier(context, status, 2, testDeviceId, reload, callback);
    }

    private static void loadInterstitialTier(final Context context, final ConsentStatus status, final int tier,
                                             final String testDeviceId, final boolean reload, final InterstitialLoadCallback callback) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        if (callback != null) {
            // Reported before the request is sent, so the caller can check isLoaded on this object
            // while it loads.
            callback.onAdCreated(interstitialAd);
        }
        String adId = "";
        switch (tier) {
            // Unknown tiers use the tier 0 unit.
            default:
            case 0:
                adId = AbstractApplication.get(4321);
                break;
            case 1:
                adId = AbstractApplication.get(4322);
                break;
            case 2:
                adId = AbstractApplication.get(4323);

                break;
        }
        interstitialAd.setAdUnitId(adId);
        // The request is sent before the listener is set.
        sendAdRequest(context, interstitialAd, status, testDeviceId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callback != null) {
                    // The caller is notified first, then the same ad is reloaded for the next
                    // show.
                    callback.onAdClosed();
                }

                if (reload && !AppConfig.isAdReloadBlocked()) {
                    sendAdRequest(context, interstitialAd, status, testDeviceId);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Tier 0 is the last unit, so a failure there ends the chain without a retry or
                // any callback.
                if (tier == 0) {
                    if (callback != null) {
                        return;
                    }
                } else if (tier == 2) {
                    loadInterstitialTier(context, status, 1,
                            testDeviceId, reload, callback);
                } else {
                    loadInterstitialTier(context, status, 0,
                            testDeviceId, reload, callback);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    static void sendAdRequest(Context context, InterstitialAd interstitialAd, ConsentStatus status,
                                      String testDeviceId) {
        // When ads are disabled the request is skipped and the ad stays unloaded, so isLoaded
        // remains false.
        if (AppConfig.isAdDisabled(context)) {
            return;
        }
        try {
            AdRequest.Builder builder = new AdRequest.Builder();

            if (status != null && status.toString().equalsIgnoreCase(ConsentStatus.NON_PERSONALIZED.toString())) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            if (!TextUtils.isEmpty(testDeviceId)) {
                builder.addTestDevice(testDeviceId);
            }

            AdRequest adRequest = builder.build();
            if (interstitialAd != null)
                interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            // Any failure while building or sending the request is printed and swallowed, so
            // callers receive no error.
            e.printStackTrace();
        }
    }
}
