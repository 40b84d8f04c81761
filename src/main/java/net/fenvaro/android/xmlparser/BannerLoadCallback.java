package net.fenvaro.android.xmlparser;

/**
 * Told when a banner has loaded and been put in its container.
 */
public abstract class BannerLoadCallback {
    public void onLoaded() {
    }
}
