/*
 * Loads a portrait app-open ad, one at a time, and keeps it in appOpenAd together with its load
 * time in epoch milliseconds. loadAd builds and sends the request, and the shared loadCallback
 * fills or clears those fields when the load finishes. While an ad is held, further loadAd calls
 * do nothing until appOpenAd is reset.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

public final class AppOpenAdManager {
    public AppOpenAd appOpenAd = null;
    public long loadTime = 0;
    private final String adUnitId;

    public AppOpenAdManager() {
        // The ad unit is resolved once here and reused for every load.
        adUnitId = AbstractApplication.get(4329);
    }

    private AppOpenAd.AppOpenAdLoadCallback loadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAppOpenAdLoaded(AppOpenAd ad) {
                    super.onAppOpenAdLoaded(ad);
                    appOpenAd = ad;
                    loadTime = (new Date()).getTime();
                }

                @Override
                public void onAppOpenAdFailedToLoad(int errorCode) {
                    super.onAppOpenAdFailedToLoad(errorCode);
                    // Clearing the field lets the next loadAd call try again.
                    appOpenAd = null;
                }
            };


    public void loadAd(Context context, ConsentStatus status) {

        if (AppConfig.isAdDisabled(context) || AppConfig.isAdShowBlocked(context)) {
            return;
        }
        if (appOpenAd != null) {
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice(AdManager.getInstance().getTestDeviceId(context));
        // Non-personalized consent adds npa=1 to the AdMob extras; the status is compared by its
        // string form, ignoring case.
        if (status != null && status.toString().equalsIgnoreCase(ConsentStatus.NON_PERSONALIZED.toString())) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest request = builder.build();


        AppOpenAd.load(
                context.getApplicationContext(),
                adUnitId,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }
}
