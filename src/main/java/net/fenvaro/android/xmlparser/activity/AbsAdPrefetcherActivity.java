/*
 * Shows a full-screen splash that waits for the user's ad-consent status and, when a cached
 * app-open ad is fresh and ads are allowed, shows that ad before finishing. onCreate sets up an
 * immersive window, sends a consent update request, then starts a CountDownTimer of
 * getTimeoutMillis(); the two AtomicBoolean flags decide which of the timer and the consent
 * callback wins. A consent answer leads to the non-personalized or the personalized path. Each
 * path either attaches the ad held by the shared AppOpenAdManager to the frame, or hides the
 * frame, starts a load and finishes later. onDestroy cancels the timer and marks the wait as timed
 * out, so a late consent answer does nothing.
 */
package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.promotionsdk.R;

/**
 * Subclasses supply only the wait time and the frame colour; every decision about consent and ads
 * is made in onCreate.
 */
public abstract class AbsAdPrefetcherActivity extends AppCompatActivity {
    /**
     * Set by the consent callback before it cancels the timer; onFinish reads it to tell a real
     * timeout from a timer whose wait was already answered.
     */
    private AtomicBoolean consentReceived;
    /**
     * Set when the timer runs out or the activity is destroyed; once true, a consent answer
     * returns at once without showing or loading any ad.
     */
    private AtomicBoolean timedOut;

    private CountDownTimer timeoutTimer;
    /**
     * Created once in onCreate and reused by whichever ad path runs; onDestroy clears it after the
     * frame has been emptied.
     */
    private AppOpenAdView adView;
    /**
     * Package-private and looked up again by the ad paths if it is null before they write to it.
     */
    FrameLayout adFrame;
    /**
     * Kept in a field so onDestroy can drop the close listener together with the ad view.
     */
    private AppOpenAdPresentationCallback presentationCallback;

    /**
     * Used twice: as the length of the consent wait and as the delay before finishing when no ad
     * is shown, e.g. 3000 allows up to 3 s for consent and then 3 s more before closing.
     */
    public abstract long getTimeoutMillis();

    /**
     * Painted on the ad frame until an ad closes or a delay ends, when it is set to transparent
     * just before finish().
     */
    public abstract int getBackgroundColor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the window draws behind transparent status and navigation bars and
        // hides both, so the splash fills the screen; KitKat gets only a translucent navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            w.setNavigationBarColor(Color.TRANSPARENT);
            w.setStatusBarColor(Color.TRANSPARENT);

            //Cover notch area
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The layout must contain a FrameLayout with id ad_frame, which is looked up below.
        setContentView(R.layout.activity_ad_prefetcher);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The flags are created before the timer and the consent request because both of their
        // callbacks read them.
        consentReceived = new AtomicBoolean(false);
        timedOut = new AtomicBoolean(false);
        adFrame = findViewById(R.id.ad_frame);
        adView = new AppOpenAdView(this);

        adFrame.setBackgroundColor(getBackgroundColor());

        // Ticks every 50 ms but only onFinish acts; the timer is started at the end of onCreate,
        // after the consent request has been sent.
        timeoutTimer = new CountDownTimer(getTimeoutMillis(), 50) {
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                // timedOut is set first, so a consent answer arriving after this point is ignored
                // even if finish() has not taken effect yet.
                timedOut.set(true);
                if (!consentReceived.get()) {
                    // Consent hasn't come in yet. We're considering this a timeout.
                    AbsAdPrefetcherActivity.this.finish();
                } else {
                    timeoutTimer.cancel();
                }
            }
        };

        // Real geography is used and the device id from AdManager is registered as a test device
        // before the request, so both settings apply to the update that follows.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
        consentInformation.addTestDevice(AdManager.getInstance().getTestDeviceId(getApplicationContext()));
        // getApplication() must be an AbstractApplication subclass, or this cast throws
        // ClassCastException.
        consentInformation.requestConsentInfoUpdate(
                ((AbstractApplication) getApplication()).getPublisherIds(),
                new ConsentInfoUpdateListener() {
                    @Override
                    public final void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        if (timedOut.get()) {
                            // We've timed out already. Prevent the ad from coming in.
                            return;
                        }

                        // consentReceived is set before the cancel so that, if onFinish still
                        // runs, it sees the answer and does not finish the activity.
                        consentReceived.set(true);
                        timeoutTimer.cancel();

                        // This branch runs when isRequestLocationInEeaOrUnknown() is true and the status is
                        // not PERSONALIZED. Statuses are compared by name, ignoring case.
                        // NON_PERSONALIZED goes through the ad path. Any other status shows no ad
                        // and finishes after the timeout. Otherwise control falls through to the
                        // personalized path below.
                        if (consentInformation.isRequestLocationInEeaOrUnknown()
                                && !ConsentStatus.PERSONALIZED.toString().equalsIgnoreCase(consentStatus.toString())) {
                            if (ConsentStatus.NON_PERSONALIZED.toString().equalsIgnoreCase(consentStatus.toString())) {
                                // The activity and the consent status are captured as finals so
                                // the anonymous callbacks below can use them.
                                final Activity activity=AbsAdPrefetcherActivity.this;
                                final ConsentStatus adConsentStatus=ConsentStatus.NON_PERSONALIZED;
                                AppOpenAdManager appOpenAdManager = AbstractApplication.getAppOpenAdManager();
                                // An ad is usable for four hours after loading
                                boolean isAdAvailable = appOpenAdManager.appOpenAd != null
                                        && new Date().getTime() - appOpenAdManager.loadTime < 14400000L;
                                // An ad is shown only when a fresh one is cached and AppConfig
                                // reports the user as neither ad-free nor ad-blocked.
                                if (isAdAvailable && !AppConfig.isAdFree(activity) && !AppConfig.isAdBlocked(activity)) {
                                    if (adFrame == null) {
                                        adFrame = findViewById(R.id.ad_frame);
                                        adFrame.setBackgroundColor(getBackgroundColor());
                                    }
                                    adFrame.setVisibility(View.VISIBLE);
                                    // Closing the ad finishes the activity and asks the manager to
                                    // load the next ad with the same consent status; the
                                    // isFinishing check keeps this callback and the 4900 ms
                                    // runnable below from both finishing and both loading.
                                    presentationCallback = new AppOpenAdPresentationCallback() {
                                        @Override
                                        public void onAppOpenAdClosed() {
                                            if (!activity.isFinishing()) {
                                                adFrame.setBackgroundColor(Color.TRANSPARENT);
                                                activity.finish();
                                                //load next app open ad when closed
                                                AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                                                adManager.loadAd(activity.getApplicationContext(), adConsentStatus);
                                            }
                                        }
                                    };
                                    // The ad is taken out of the manager so it is shown only once
                                    AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                                    AppOpenAd appOpenAd = adManager.appOpenAd;
                                    adManager.appOpenAd = null;
                                    adView.setAppOpenAd(appOpenAd);
                                    adView.setAppOpenAdPresentationCallback(presentationCallback);

                                    // The frame is emptied first so the ad view is its only child,
                                    // full width and pinned to the top.
                                    adFrame.removeAllViews();
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    lp.gravity = Gravity.TOP;
                                    adFrame.addView(adView, lp);

                                    // Fallback close: if the ad is still up after 4900 ms the same
                                    // finish-and-reload steps run; whichever of this and the close
                                    // callback comes first does the work, and the other finds the
                                    // activity already finishing.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!activity.isFinishing()) {
                                                adFrame.setBackgroundColor(Color.TRANSPARENT);
                                                activity.finish();
                                                //load next app open ad when closed
                                                AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                                                adManager.loadAd(activity.getApplicationContext(), adConsentStatus);
                                            }
                                        }
                                    }, 4900);
                                } else {
                                    // No usable ad: the frame is hidden, a load is started so an
                                    // ad may be ready next time, and the activity closes
                                    // getTimeoutMillis() later, e.g. 3 s after the consent answer
                                    // for a 3000 ms timeout.
                                    adFrame.setVisibility(View.GONE);

                                    AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                                    adManager.loadAd(activity.getApplicationContext(), adConsentStatus);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!activity.isFinishing()) {
                                                adFrame.setBackgroundColor(Color.TRANSPARENT);
                                                activity.finish();
                                            }
                                        }
                                    }, getTimeoutMillis());
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AbsAdPrefetcherActivity.this.finish();
                                    }
                                }, getTimeoutMillis());
                            }
                            return;
                        }
                        // Reached when the location is known to be outside the EEA or the status
                        // is PERSONALIZED; the steps match the non-personalized branch except that
                        // ads are loaded as PERSONALIZED.
                        final Activity activity=AbsAdPrefetcherActivity.this;
                        final ConsentStatus adConsentStatus=ConsentStatus.PERSONALIZED;
                        AppOpenAdManager appOpenAdManager = AbstractApplication.getAppOpenAdManager();
                        // An ad is usable for four hours after loading
                        boolean isAdAvailable = appOpenAdManager.appOpenAd != null
                                && new Date().getTime() - appOpenAdManager.loadTime < 14400000L;
                        if (isAdAvailable && !AppConfig.isAdFree(activity) && !AppConfig.isAdBlocked(activity)) {
                            if (adFrame == null) {
                                adFrame = findViewById(R.id.ad_frame);
                                adFrame.setBackgroundColor(getBackgroundColor());
                            }
                            adFrame.setVisibility(View.VISIBLE);
                            presentationCallback = new AppOpenAdPresentationCallback() {
                                @Override
                                public void onAppOpenAdClosed() {
                                    if (!activity.isFinishing()) {
                                        adFrame.setBackgroundColor(Color.TRANSPARENT);
                                        activity.finish();
                                        //load next app open ad when closed
                                        AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                                        adManager.loadAd(activity.getApplicationContext(), adConsentStatus);
                                    }
                                }
                            };
                            // The ad is taken out of the manager so it is shown only once
                            AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                            AppOpenAd appOpenAd = adManager.appOpenAd;
                            adManager.appOpenAd = null;
                            adView.setAppOpenAd(appOpenAd);
                            adView.setAppOpenAdPresentationCallback(presentationCallback);

                            adFrame.removeAllViews();
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.TOP;
                            adFrame.addView(adView, lp);

                            // Same 4900 ms fallback as the close callback; the reload after it
                            // asks for a personalized ad.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isFinishing()) {
                                        adFrame.setBackgroundColor(Color.TRANSPARENT);
                                        activity.finish();
                                        //load next app open ad when closed
                                        AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                                        adManager.loadAd(activity.getApplicationContext(), adConsentStatus);
                                    }
                                }
                            }, 4900);
                        } else {
                            // As in the non-personalized branch, a personalized load starts now
                            // and the activity closes getTimeoutMillis() later without showing
                            // anything.
                            adFrame.setVisibility(View.GONE);

                            AppOpenAdManager adManager = AbstractApplication.getAppOpenAdManager();
                            adManager.loadAd(activity.getApplicationContext(), adConsentStatus);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isFinishing()) {
                                        adFrame.setBackgroundColor(Color.TRANSPARENT);
                                        activity.finish();
                                    }
                                }
                            }, getTimeoutMillis());
                        }
                    }

                    @Override
                    public final void onFailedToUpdateConsentInfo(String errorDescription) {
                        // On failure the activity finishes at once with no ad and no load; the
                        // still-running timer is then cancelled in onDestroy.
                        AbsAdPrefetcherActivity.this.finish();
                    }
                });

        timeoutTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The frame is emptied before the references are dropped so the ad view is detached from
        // the layout.
        if (adFrame != null) {
            adFrame.removeAllViews();
        }
        adView=null;
        presentationCallback=null;

        // Cancelling the timer keeps onFinish from calling finish() after destroy. Marking the wait
        // as timed out makes a consent update that comes later return before touching the ad.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            timedOut.set(true);
        }
    }
}
