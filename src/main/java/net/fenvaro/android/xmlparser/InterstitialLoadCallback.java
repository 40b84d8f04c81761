package net.fenvaro.android.xmlparser;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Told of each interstitial created along the fallback chain, and when a shown one is closed.
 */
public abstract class InterstitialLoadCallback {

    public abstract void onAdCreated(InterstitialAd interstitialAd);

    public void onAdClosed() {
    }
}
