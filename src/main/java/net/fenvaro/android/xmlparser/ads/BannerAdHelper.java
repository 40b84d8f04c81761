/*
 * Builds a banner AdView, requests an ad and places the view in a container once it loads. Three
 * ad units are tried in the order type 2, type 1, then type 0: a failed load creates a fresh
 * banner with the next type for the same container. loadBannerRequest adds the view and sends the
 * request, and the listener resizes the container when an ad loads. Consent status and a non-empty
 * test device id shape each request.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.BannerLoadCallback;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.promotionsdk.R;

public final class BannerAdHelper {

    public static AdView createBannerAd(final Context context, final ViewGroup container,
                                        final ConsentStatus status, final int type, final String testDeviceId,
                                        boolean skipAddView, boolean adaptive, final BannerLoadCallback callback) {
        // Held weakly so the listener, which may fire after the screen is gone, does not keep the
        // container alive; retries and placement happen only while the container is still
        // reachable.
        final WeakReference<ViewGroup> groupRef = new WeakReference<>(container);

        AdView adView = new AdView(context);
        // Adaptive sizing uses the screen width in dp; otherwise the smart-banner size is used.
        AdSize adSize = adaptive ? getAdaptiveSize(context) : AdSize.SMART_BANNER;
        adView.setAdSize(adSize);
        String adId = "";
        switch (type) {
            // default sits before case 0, so any unknown type uses the type 0 unit.
            default:
            case 0:
                adId = AbstractApplication.get(4318);
                break;
            case 1:
                adId = AbstractApplication.get(4319);
                break;
            case 2:
                adId = AbstractApplication.get(4320);
                break;
        }
        adView.setAdUnitId(adId);
        // The request goes out before the listener below is attached.
        loadBannerRequest(context, container, adView, status, testDeviceId, skipAddView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);

                // Type 0 ends the chain whether or not a callback exists; nothing more is tried.
                if (type == 0) {
                    if (callback != null) {
                        return;
                    }
                } else if (type == 2) {
                    ViewGroup container = groupRef.get();
                    if (container != null) {
                        createBannerAd(context, container, status, 1, testDeviceId, skipAddView, adaptive, callback);
                    }
                } else {
                    ViewGroup container = groupRef.get();
                    if (container != null) {
                        createBannerAd(context, container, status, 0, testDeviceId, skipAddView, adaptive, callback);
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication();

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();

                // The callback hears about the load before the view is placed.
                if (callback != null)
                    callback.onLoaded();

                ViewGroup container = groupRef.get();
                if (container != null) {
                    // Clears whatever the container held, including this view if loadBannerRequest
                    // already added it, so exactly one banner sits in the container after the
                    // addView below.
                    container.removeAllViews();
                    int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_banner_max_height);
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    // Full-width sizes and any banner taller than ad_banner_max_height get a fixed
                    // height equal to that maximum; smaller banners wrap their content.
                    if (adView.getAdSize().isFullWidth() || adView.getAdSize().getHeightInPixels(context) > maxHeight) {
                        layoutParams.height = maxHeight;
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    container.setLayoutParams(layoutParams);
                    container.addView(adView);
                }
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();

            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                super.onAdImpression();

            }

        });

        return adView;
    }

    private static void loadBannerRequest(Context context, ViewGroup container, AdView adView, ConsentStatus status,
                                          String testDeviceId, boolean skipAddView) {
        // With ads disabled, nothing is added or requested, so the listener never fires and the
        // container stays as it was.
        if (!AppConfig.isAdDisabled(context)) {

            // Callers passing true leave the view detached until onAdLoaded adds it.
            if (!skipAddView)
                container.addView(adView);
            AdRequest.Builder builder = new AdRequest.Builder();

            if (status != null && status.toString().equalsIgnoreCase(ConsentStatus.NON_PERSONALIZED.toString())) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            // A null or empty id adds no test device.
            if (!TextUtils.isEmpty(testDeviceId)) {
                builder.addTestDevice(testDeviceId);
            }
            final AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    private static AdSize getAdaptiveSize(Context context) {
        // Get the ad size with screen width.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        float widthPixels = metrics.widthPixels;
        // Dividing the pixel width by the density gives the width in dp, which the adaptive size
        // expects; for example, 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
