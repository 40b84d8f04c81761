/*
 * Keeps the SDK's process-wide state in static fields and the default SharedPreferences: the
 * first-launch flag, the ad-removal flag that a rewarded video sets, the server's ad switches, and
 * the promotion app list. loadAppList downloads and parses the list on a worker thread and
 * delivers it on the main thread. setAppList stores a list, and applyAppList splits out the
 * uninstalled apps as gifts, counts the unseen ones and picks a flash promotion. The gift list
 * then feeds showPromotionIcon, setupGiftMenuItem and GiftActivity, while loadAd checks the ad
 * switches before requesting an interstitial.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.dialog.AdCallback;
import net.fenvaro.android.xmlparser.dialog.SplashStateListener;
import net.fenvaro.android.xmlparser.loading.DismissListener;
import net.fenvaro.android.xmlparser.loading.LoadingDialogHelper;
import net.fenvaro.android.xmlparser.loading.Z_TYPE;
import net.fenvaro.android.xmlparser.view.GiftSwitchView;
import net.fenvaro.promotionsdk.R;

/**
 * The SDK's facade: first launch, ads removed by a rewarded video, the server's ad switches, and
 * the promotion app list from the promotion server with the promotions built on it.
 */
public final class AppConfig {

    /**
     * The pending flash promotion, read by FlashAdActivity.
     */
    public static String appPackageName;
    /**
     * Image of the pending flash promotion. hasPendingPromotion needs it to be non-null and
     * promotionPending to be set.
     */
    public static Bitmap flashAdBitmap;

    /**
     * Full list last given to setAppList, which refreshPromotions filters into giftList. It starts
     * empty, so filtering before any list arrives yields no gifts.
     */
    private static ArrayList<AppItem> appList = new ArrayList<>();
    /**
     * The listed apps that are not installed: the ones promoted and shown as gifts.
     */
    private static ArrayList<AppItem> giftList = new ArrayList<>();
    /**
     * Number of gift apps whose package is not in the seen set. refreshPromotions recomputes it
     * and clearHotApps sets it to zero.
     */
    private static int hotAppCount;
    /**
     * Set by applyAppList when a gift has a flash image and cleared by showPendingPromotion, so
     * each picked promotion is shown once.
     */
    private static boolean promotionPending;
    /**
     * Grows by one on every showPromotionIcon call and is taken modulo the gift count, so
     * successive calls rotate through the gifts.
     */
    private static int promotionIndex;
    /**
     * In-memory copy of the server's reload switch. init loads it from preferences and
     * parseAppList rewrites it; until either runs it is false.
     */
    private static boolean adReloadBlocked;
    /**
     * Activity whose app-list results are still wanted. It is held weakly so a finished activity
     * is not kept alive, and loadAppList drops results meant for any other activity.
     */
    private static WeakReference<Activity> registeredActivity = new WeakReference<>(null);

    private AppConfig() {
    }

    /**
     * All keys here share the default preferences file with the host app's own keys, so they must
     * not clash.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Must run before isAdReloadBlocked is read, or the switch stored from an earlier list is not
     * seen.
     */
    public static void init(Context context) {
        adReloadBlocked = prefs(context).getBoolean("ad_reload_blocked", false);
    }

    public static boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install counts as a first launch until false is stored
        // through setFirstLaunch.
        return prefs(context).getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the new value at once.
        prefs(context).edit().putBoolean("first_launch", firstLaunch).apply();
    }

    /**
     * Tells the listener whether the privacy step is due.
     */
    public static void checkFirstLaunch(Activity activity, SplashStateListener listener) {
        listener.onResult(isFirstLaunch(activity));
    }

    /**
     * Starts preloading the interstitial, then tells the listener whether the privacy step is due.
     */
    public static void loadSplash(Activity activity, SplashStateListener listener) {
        AdManager.getInstance().loadAd(activity, 1, false);
        checkFirstLaunch(activity, listener);
    }

    public static void startApp(Activity activity, Class target) {
        // Finishing the launching activity keeps it off the back stack, so pressing Back from the
        // target does not return to it.
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }

    // Ads removed by a rewarded video

    public static boolean isAdsDisabled(Context context) {
        // Set only by a rewarded video's onRewarded and never cleared here, so the removal is
        // permanent once earned.
        return prefs(context).getBoolean("ads_removed", false);
    }

    /**
     * isAdDisabled, isAdRemoved and isAdFree are aliases that all read the same "ads_removed"
     * flag.
     */
    public static boolean isAdDisabled(Context context) {
        return isAdsDisabled(context);
    }

    public static boolean isAdRemoved(Context context) {
        return isAdsDisabled(context);
    }

    public static boolean isAdFree(Context context) {
        return isAdsDisabled(context);
    }

    // Switches from the app list's root element

    public static boolean isBannerDisabled(Context context) {
        // Written from the root element's bannerDisabled attribute; an absent attribute parses as
        // false.
        return prefs(context).getBoolean("banner_disabled", false);
    }

    public static boolean isGiftMenuEnabled(Context context) {
        // Defaults to enabled, and parseAppList stores false only for the literal value "false".
        return prefs(context).getBoolean("gift_menu_enabled", true);
    }

    public static boolean isAdShowBlocked(Context context) {
        // When set, loadAd makes no interstitial request at all. isAdBlocked is an alias for this.
        return prefs(context).getBoolean("ad_show_blocked", false);
    }

    public static boolean isAdBlocked(Context context) {
        return isAdShowBlocked(context);
    }

    public static boolean isAdReloadBlocked() {
        // Read from memory rather than preferences, so it reflects init or the latest parse.
        return adReloadBlocked;
    }

    // Interstitials

    /**
     * Shows the interstitial if AdManager allows it, then finishes the activity.
     */
    public static void onBackPressed(Activity activity) {
        // The activity finishes whether or not an ad was shown.
        AdManager.getInstance().tryShowInterstitial();
        activity.finish();
    }

    /**
     * Loads the splash interstitial of the given tier (the units InterstitialAdHelper uses) and
     * tells the callback whether it loaded. With showWhenLoaded it is shown once loaded, on a first
     * launch only when firstLaunchOnly is set, and its close is reported; reload requests it again
     * after that.
     */
    public static void loadAd(final Activity activity, int tier, final boolean reload, boolean interstitial,
                              final boolean showWhenLoaded, final boolean firstLaunchOnly, boolean nonPersonalized,
                              boolean testDevice, final AdCallback callback) {
        // Ads turned off by the caller, by an earned reward or by the server switch are reported
        // as a failed load, and no request is made.
        if (!interstitial || isAdDisabled(activity) || isAdShowBlocked(activity)) {
            callback.onAdLoaded(false);
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        // Tiers 1 and 2 map to keys 4322 and 4323, and any other tier falls back to 4321. For
        // example, tier 0 and tier 3 both use 4321.
        interstitialAd.setAdUnitId(AbstractApplication.get(tier == 1 || tier == 2 ? 4321 + tier : 4321));
        // The request is non-personalized only when nonPersonalized is set. A test device id from
        // AdManager is added only when testDevice is set.
        final AdRequest request = buildRequest(nonPersonalized ? ConsentStatus.NON_PERSONALIZED : null,
                testDevice ? AdManager.getInstance().getTestDeviceId(activity) : null);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded(true);
                // The ad shows when showWhenLoaded is set and either firstLaunchOnly is off or
                // this is a first launch. With firstLaunchOnly set on a later launch, the load is
                // only reported. The callback hears of the load before show is called.
                if (showWhenLoaded && (!firstLaunchOnly || isFirstLaunch(activity))) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is not retried here.
                callback.onAdLoaded(false);
            }

            @Override
            public void onAdClosed() {
                // A reload reuses the same ad object and request, so its outcome reaches
                // callback.onAdLoaded again.
                callback.onAdClosed();
                // The reload switch is read at close time, so a list parsed in the meantime takes
                // effect.
                if (reload && !isAdReloadBlocked()) {
                    interstitialAd.loadAd(request);
                }
            }
        });
        interstitialAd.loadAd(request);
    }

    private static AdRequest buildRequest(ConsentStatus status, String testDeviceId) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The AdMob extra "npa" = "1" asks for non-personalized ads. A null or any other status
        // leaves the request personalized.
        if (status == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        // A null or empty id adds no test device.
        if (!TextUtils.isEmpty(testDeviceId)) {
            builder.addTestDevice(testDeviceId);
        }
        return builder.build();
    }

    // Rewarded video

    /**
     * Loads the rewarded video behind a loading dialog and shows it once loaded, unless the user
     * cancelled the dialog. The reward removes the ads for good.
     */
    public static void showRewardedVideo(final Activity activity, RewardedVideoAd rewardedVideoAd, ConsentStatus status,
                                         String testDeviceId, final OnRewardedListener listener) {
        // Without a given ad object, the shared instance is fetched and stored on AdManager, so
        // later calls reuse it and its loaded state.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            AdManager.getInstance().rewardedVideoAd = rewardedVideoAd;
        }
        final RewardedVideoAd videoAd = rewardedVideoAd;
        final LoadingDialogHelper loading = new LoadingDialogHelper(activity);
        loading.loadingType = Z_TYPE.ARC;
        // A null dialog is what onRewardedVideoAdLoaded reads as dismissed, so a video that loads
        // after the dialog is gone is not shown.
        loading.setDialogDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                loading.dialog = null;
            }
        });
        // Setting the listener replaces the one from any earlier call on the same shared ad
        // object.
        videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (loading.dialog != null) {
                    loading.dismiss();
                    videoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                loading.dismiss();
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // The flag is stored before the listener runs, so isAdsDisabled already reads true
                // inside onRewarded.
                prefs(activity).edit().putBoolean("ads_removed", true).apply();
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }
        });
        loading.show();
        // A video loaded earlier is shown at once, and the dialog is dismissed right after it
        // appears.
        if (videoAd.isLoaded()) {
            loading.dismiss();
            videoAd.show();
        } else {
            // The rewarded unit follows the interstitial units among the hidden strings.
            videoAd.loadAd(AbstractApplication.get(4324), buildRequest(status, testDeviceId));
        }
    }

    // Promotion app list

    public static void registerActivity(Activity activity) {
        // Only the activity registered last receives loadAppList results.
        registeredActivity = new WeakReference<>(activity);
    }

    public static void release() {
        // After release, no pending loadAppList result is delivered, because the stored reference
        // is then null and never equals the requesting activity.
        registeredActivity.clear();
    }

    /**
     * Downloads the app list from the promotion server on a background thread, with its icons and
     * flash image, and hands it to the callback on the main thread while the activity is the
     * registered one.
     */
    public static void loadAppList(final Activity activity, final AppListCallback callback, final String path) {
        // Parsing and preference writes use the application context.
        final Context context = activity.getApplicationContext();
        final String server = context.getString(R.string.promotion_server);
        // Each call starts its own thread, so concurrent calls run independently and each may
        // deliver a result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppItem> list;
                try {
                    // path is appended to the server string as it is, so it must supply any
                    // separator.
                    InputStream in = new URL(server + path).openStream();
                    try {
                        list = parseAppList(context, in);
                    } finally {
                        // The stream is closed even when parsing throws.
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Icons and flash images are fetched one after another on this thread, with URLs
                // relative to the server. An image that fails to load stays null.
                for (AppItem item : list) {
                    item.icon = loadBitmap(server + item.iconUrl);
                    if (item.flashUrl != null) {
                        item.flashBitmap = loadBitmap(server + item.flashUrl);
                    }
                }
                // Results are posted to the main thread so the callback can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The identity check drops the result if another activity registered or
                        // release ran while the download was in progress.
                        if (registeredActivity.get() == activity) {
                            callback.onAppListLoaded(list);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the app items and stores the switches of the root element.
     */
    static ArrayList<AppItem> parseAppList(Context context, InputStream in) throws Exception {
        ArrayList<AppItem> list = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // The named encoding is used to read the stream.
        parser.setInput(in, "utf-8");
        AppItem item = null;
        String tag = null;
        // Walks the pull events: a start tag records the current tag, text under it fills the open
        // item, and the end of an app element appends the item.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("apps".equals(tag)) {
                    adReloadBlocked = Boolean.parseBoolean(parser.getAttributeValue(null, "adReloadBlocked"));
                    // The root's switches are stored as soon as its start tag is read, before any
                    // app is parsed. Missing attributes parse as false, except the gift menu
                    // switch, which is turned off only by the literal "false".
                    prefs(context).edit()
                            .putBoolean("banner_disabled", Boolean.parseBoolean(parser.getAttributeValue(null, "bannerDisabled")))
                            .putBoolean("gift_menu_enabled", !"false".equals(parser.getAttributeValue(null, "giftMenuEnabled")))
                            .putBoolean("ad_show_blocked", Boolean.parseBoolean(parser.getAttributeValue(null, "adShowBlocked")))
                            .putBoolean("ad_reload_blocked", adReloadBlocked)
                            .apply();
                } else if ("app".equals(tag)) {
                    // A new app start tag replaces any item that is still open.
                    item = new AppItem();
                }
            } else if (event == XmlPullParser.TEXT && item != null && tag != null) {
                // Text counts only while an item is open and a tag is current. Values are trimmed,
                // and a repeated field keeps its last value.
                String text = parser.getText().trim();
                if ("name".equals(tag)) {
                    item.name = text;
                } else if ("packageName".equals(tag)) {
                    item.packageName = text;
                } else if ("icon".equals(tag)) {
                    item.iconUrl = text;
                } else if ("flash".equals(tag)) {
                    item.flashUrl = text;
                }
            } else if (event == XmlPullParser.END_TAG) {
                // An app end tag with no open item adds nothing.
                if ("app".equals(parser.getName()) && item != null) {
                    list.add(item);
                    item = null;
                }
                // Clearing the tag at every end tag keeps text between elements, such as
                // indentation, out of the last field.
                tag = null;
            }
        }
        return list;
    }

    /**
     * Null when the image can't be had.
     */
    public static Bitmap loadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // decodeStream returns null for data that is not an image, and any connection
                // error also gives null.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                // The connection is closed after decoding, whether or not decoding succeeded.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void setAppList(ArrayList<AppItem> list) {
        // Stores the caller's list object itself. The gifts follow only after refreshPromotions or
        // applyAppList runs.
        appList = list;
    }

    /**
     * Keeps the apps not installed as the gifts, counts the hot ones and takes the first flash
     * image among them as the pending flash promotion.
     */
    public static void applyAppList(Context context) {
        // The gifts and the hot count are recomputed first, so installed apps are never picked as
        // the flash promotion.
        refreshPromotions(context);
        // Only the first gift in list order that has a flash image is taken.
        for (AppItem item : giftList) {
            if (item.flashBitmap != null) {
                appPackageName = item.packageName;
                flashAdBitmap = item.flashBitmap;
                promotionPending = true;
                break;
            }
        }
    }

    /**
     * Drops the apps installed since the list came.
     */
    public static void refreshPromotions(Context context) {
        // A new list is built and swapped in, so a list returned by getGiftList earlier keeps its
        // old contents.
        ArrayList<AppItem> gifts = new ArrayList<>();
        for (AppItem item : appList) {
            if (!isInstalled(context, item.packageName)) {
                gifts.add(item);
            }
        }
        giftList = gifts;
        // The seen set is only read here. For example, gifts A, B and C with A seen give a hot
        // count of 2.
        Set<String> seen = prefs(context).getStringSet("seen_gift_apps", new HashSet<String>());
        int count = 0;
        for (AppItem item : giftList) {
            if (!seen.contains(item.packageName)) {
                count++;
            }
        }
        hotAppCount = count;
    }

    private static boolean isInstalled(Context context, String packageName) {
        // Installation is checked by looking up the package info; a NameNotFoundException means
        // the app is not installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ArrayList<AppItem> getGiftList() {
        // Returns the live list, which refreshPromotions replaces rather than modifies.
        return giftList;
    }

    public static boolean isGiftListEmpty() {
        return giftList.isEmpty();
    }

    public static int getHotAppCount() {
        return hotAppCount;
    }

    /**
     * Marks every gift app as seen, which clears the hot count.
     */
    static void clearHotApps(Context context) {
        // The stored set is copied before adding, because a set returned by getStringSet must not
        // be modified.
        Set<String> seen = new HashSet<>(prefs(context).getStringSet("seen_gift_apps", new HashSet<String>()));
        for (AppItem item : giftList) {
            seen.add(item.packageName);
        }
        // Seen packages build up across lists and are never removed here.
        prefs(context).edit().putStringSet("seen_gift_apps", seen).apply();
        hotAppCount = 0;
    }

    public static boolean hasPendingPromotion() {
        // Both the flag and an image are needed, so a promotion already shown, or one without a
        // bitmap, reports false.
        return promotionPending && flashAdBitmap != null;
    }

    /**
     * Starts the flash promotion; it shows once.
     */
    public static void showPendingPromotion(Activity activity) {
        // The flag is cleared before the activity starts, so hasPendingPromotion already returns
        // false afterwards.
        promotionPending = false;
        activity.startActivity(new Intent(activity, FlashAdActivity.class));
    }

    /**
     * Shows the next gift app's icon and name in the promotion layout, or hides it when there is
     * none. A tap opens the app's store page.
     */
    public static void showPromotionIcon(final Activity activity, View layout, ImageView icon, TextView info) {
        if (giftList.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Each call moves on to the next gift. For example, with 2 gifts, successive calls show
        // gifts 0, 1, 0, 1.
        final AppItem item = giftList.get(promotionIndex++ % giftList.size());
        icon.setImageBitmap(item.icon);
        info.setText(item.name);
        layout.setVisibility(View.VISIBLE);
        // The listener captures this item, so a tap opens the store page of the app currently
        // shown.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(activity, item.packageName);
            }
        });
    }

    public static void openStore(Context context, String packageName) {
        try {
            // The market scheme needs a store app to handle it. Without one, startActivity throws
            // and the error is only logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the gift view in the toolbar item: it cycles the gift apps' icons and opens the hot apps
     * list when tapped.
     */
    public static void setupGiftMenuItem(final Activity activity, MenuItem menuItem, GiftSwitchView giftSwitchView) {
        // When the gift view sits in a parent, that parent becomes the action view, so the whole
        // container is shown and can be tapped.
        View actionView = giftSwitchView.getParent() != null ? (View) giftSwitchView.getParent() : giftSwitchView;
        // Setup runs only when the action view changes, so repeated menu rebuilds do not reset the
        // gift items or the click listener.
        if (menuItem.getActionView() != actionView) {
            menuItem.setActionView(actionView);
            giftSwitchView.setGiftItems(giftList);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, GiftActivity.class));
                }
            });
        }
    }
}
