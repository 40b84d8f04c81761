package net.fenvaro.android.xmlparser.dialog;

/**
 * Told whether a splash ad loaded, and when a shown one is closed.
 */
public interface AdCallback {
    void onAdLoaded(boolean loaded);

    void onAdClosed();
}
