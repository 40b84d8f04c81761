// Stand-in for the Google Mobile Ads SDK (AppOpenAdPresentationCallback), written from this
// project's callers.
package com.google.android.gms.ads.appopen;

public interface AppOpenAdPresentationCallback {

    void onAppOpenAdClosed();
}
