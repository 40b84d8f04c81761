/*
 * Keeps one shared interstitial ad and paces how often it is shown. loadAd records the application
 * context and the interval, then asks InterstitialAdHelper for an ad; each ad created along the
 * helper's fallback chain replaces interstitialAd. showInterstitial and tryShowInterstitial share
 * the counter mCount, which decides on which calls an ad actually appears, and both return false
 * until loadAd has run. The dismissal callback passed to showInterstitial is stored in callback
 * and fired once when that ad closes.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.InterstitialLoadCallback;

public class AdManager {

    public static AdManager instance = null;
    private int mCount;
    private int mAdShowInterval;
    public InterstitialAd interstitialAd;

    private AdManager() {}

    public RewardedVideoAd rewardedVideoAd;

    private Context appContext;


    /**
     * The method itself is synchronized, so at most one instance is created, lazily on the first
     * call.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public final String getTestDeviceId(Context context) {
        return "";
    }

    public void loadAd(final Context context, final int adShowInterval, final boolean reload) {
        loadAdInternal(context, null, adShowInterval, reload);
    }

    private void loadAdInternal(final Context context, ConsentStatus status, final int adShowInterval, final boolean reload) {
        appContext = context.getApplicationContext();
        mAdShowInterval = adShowInterval;

        // Loading is skipped only when ads are disabled while showing is not blocked; in every
        // other combination the request goes ahead.
        if (AppConfig.isAdDisabled(context.getApplicationContext())
                && !AppConfig.isAdShowBlocked(context.getApplicationContext())) {
            return;
        }
        try {
            InterstitialAdHelper.loadInterstitial(context.getApplicationContext(), null, getTestDeviceId(context), reload, new InterstitialLoadCallback() {
                @Override
                public void onAdCreated(InterstitialAd createdAd)
                {
                    // Called for every tier the helper tries, so this field holds the most
                    // recently created ad.
                    interstitialAd = createdAd;
                }


                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    if (callback != null) {
                        callback.onDismissed();
                        // Cleared so that one dismissal notifies only the caller that triggered
                        // that show.
                        callback = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public boolean suppressed;
    public AdDismissCallback callback;

    public boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }



    public boolean showInterstitial(AdDismissCallback callback) {
        if (appContext == null) {
            return false;
        }

        if (AppConfig.isAdDisabled(appContext) || AppConfig.isAdShowBlocked(appContext.getApplicationContext()))
            return false;

        if (isInterstitialLoaded()) {
            boolean show = false;
            // Requires loadAd with a positive interval, because a zero interval throws
            // ArithmeticException here. With an interval of 3 and a loaded ad, counts 0 and 3 show
            // the ad while counts 1 and 2 only advance the counter.
            if (mCount % mAdShowInterval == 0) {
                this.callback = callback;
                interstitialAd.show();
                show = true;
            }

            mCount++;

            return show;
        } else {

            // When no ad is ready, the counter either advances or jumps to the interval itself so
            // that the next loaded call shows. With an interval of 3, count 1 becomes 2, while
            // counts 0 and 2 become 3.
            if (mCount % mAdShowInterval < (mAdShowInterval - 1) && (mCount % mAdShowInterval) != 0) {
                mCount++;
            } else {
                mCount = mAdShowInterval;
            }

            return false;
        }
    }

    public boolean tryShowInterstitial() {
        if (appContext == null) {
            return false;
        }
        if (AppConfig.isAdDisabled(appContext) || AppConfig.isAdShowBlocked(appContext.getApplicationContext())) {
            return false;
        } else {
            // A remainder of 1 means showInterstitial has just shown an ad, so an immediate second
            // one is refused; suppressed lets callers block this path entirely.
            if (suppressed || mCount % mAdShowInterval == 1) {
                return false;
            }
            boolean show = false;
            if (isInterstitialLoaded()) {
                interstitialAd.show();
                show = true;

                mCount++;
            }
            return show;
        }
    }
}
