// Stand-in for the Google Mobile Ads SDK (AdView), written from this project's callers.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner view. A load is answered on the main thread after the call returns, with a blank ad or
 * with no fill.
 */
public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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
            // The listener is read now, so one set after loadAd still hears the answer.
            if (adListener != null) {
                answer(adListener, filled);
            }
        });
    }

    static void answer(AdListener adListener, boolean filled) {
        if (filled) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
