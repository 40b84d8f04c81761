// Stand-in for the Google Mobile Ads SDK (InterstitialAd), written from this project's callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. A load is answered on the main thread after the call returns. Showing a
 * loaded ad opens and closes it at once, after which it is no longer loaded.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdNetworkStandIn.answerLoad(adUnitId, filled -> {
            loaded = filled;
            // The listener is read now, so one set after loadAd still hears the answer.
            if (adListener != null) {
                AdView.answer(adListener, filled);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
