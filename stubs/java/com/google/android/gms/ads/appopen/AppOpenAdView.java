// Stand-in for the Google Mobile Ads SDK (AppOpenAdView), written from this project's callers.
package com.google.android.gms.ads.appopen;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows an app-open ad. Tapping the view closes the ad.
 */
public class AppOpenAdView extends FrameLayout {

    private AppOpenAd appOpenAd;
    private AppOpenAdPresentationCallback presentationCallback;

    public AppOpenAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presentationCallback != null) {
                    presentationCallback.onAppOpenAdClosed();
                }
            }
        });
    }

    public void setAppOpenAd(AppOpenAd appOpenAd) {
        this.appOpenAd = appOpenAd;
    }

    public void setAppOpenAdPresentationCallback(AppOpenAdPresentationCallback presentationCallback) {
        this.presentationCallback = presentationCallback;
    }
}
