package net.fenvaro.android.xmlparser.ads;

/**
 * Told when a shown interstitial has been dismissed.
 */
public interface AdDismissCallback {
    void onDismissed();
}
