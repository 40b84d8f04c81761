// Stand-in for the Google Mobile Ads SDK (AppOpenAd), written from this project's callers.
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdNetworkStandIn;
import com.google.android.gms.ads.AdRequest;

/**
 * An app-open ad. A load is answered on the main thread after the call returns, with a new blank
 * ad or with no fill.
 */
public final class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private final String adUnitId;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
        AdNetworkStandIn.answerLoad(adUnitId, filled -> {
            if (filled) {
                loadCallback.onAppOpenAdLoaded(new AppOpenAd(adUnitId));
            } else {
                loadCallback.onAppOpenAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static abstract class AppOpenAdLoadCallback {

        public void onAppOpenAdLoaded(AppOpenAd ad) {}

        public void onAppOpenAdFailedToLoad(int errorCode) {}
    }
}
