package net.fenvaro.android.xmlparser.dialog;

/**
 * Told whether the privacy step is due, that is whether this is the first launch.
 */
public interface SplashStateListener {
    void onResult(boolean isPrivacyAgreed);
}
