package net.fenvaro.android.xmlparser.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.activity.AbsAdPrefetcherActivity;
import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;

/**
 * Base application of the SDK: holds the one AppOpenAdManager, preloaded at start, and opens the
 * app-open ad screen (the activity declared for ACTION_APP_OPEN_AD) when the app returns from the
 * background.
 */
public abstract class AbstractApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String ACTION_APP_OPEN_AD = "net.fenvaro.promotionsdk.APP_OPEN_AD";

    private static AbstractApplication application;
    private static AppOpenAdManager appOpenAdManager;

    private int startedActivities;
    private boolean inBackground;

    public abstract String[] getPublisherIds();

    public static AbstractApplication getApplication() {
        return application;
    }

    public static AppOpenAdManager getAppOpenAdManager() {
        return appOpenAdManager;
    }

    /**
     * The SDK's hidden strings (ad unit ids) are not shipped in this build; each id stands for its
     * string.
     */
    public static String get(int id) {
        return String.valueOf(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appOpenAdManager = new AppOpenAdManager();
        appOpenAdManager.loadAd(this, null);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first start after every activity had stopped is a return from the background.
        if (startedActivities++ == 0 && inBackground) {
            inBackground = false;
            if (!(activity instanceof AbsAdPrefetcherActivity) && !AppConfig.isAdFree(this)) {
                activity.startActivity(new Intent(ACTION_APP_OPEN_AD).setPackage(getPackageName()));
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A configuration change (such as a rotation) stops the activity only to start it anew.
        if (--startedActivities == 0 && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
