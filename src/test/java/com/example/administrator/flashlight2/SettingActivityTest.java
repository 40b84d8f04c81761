/*
 * Walks the settings screen end to end: opening it from the main screen behind the preloaded
 * interstitial, the notification row, the privacy page, the hot apps badge and gift menu, the
 * remove-ads reward and the toolbar back. setUp starts the promotion server before each test so
 * the app list can load from it. The second test seeds a one-item app list directly and checks
 * that settings fetches the gift icon. Robolectric only records started intents, so each target
 * screen is read with next and opened by hand with Fresh.open.
 */
package com.example.administrator.flashlight2;

import static net.fenvaro.android.xmlparser.Fresh.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.AppItem;
import net.fenvaro.android.xmlparser.Fresh;
import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.ads.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import fenvaro.app.tools.flashlight.R;

/**
 * Job 9: the settings screen opened from the main screen, down to removing the ads.
 */
public class SettingActivityTest extends Fresh {

    @Before
    public void setUp() {
        // Fresh.server ignores a port already served by another test JVM, so this can run before
        // every test.
        Fresh.server();
    }

    @Test
    public void settingsFromMainScreenToAdsRemoved() throws Exception {
        ActivityController<MainActivity> mainController = Fresh.open(MainActivity.class, null);
        MainActivity main = mainController.get();
        // Drops intents from the main screen's own startup so that next(main) below sees only what
        // the settings tap starts.
        shadowOf(main).clearNextStartedActivities();
        // Waits until the server's app list has filled the gift list; the banner is expected to be
        // showing by then.
        assertTrue(Host.idleUntil(() -> !AppConfig.isGiftListEmpty()));
        assertEquals(View.VISIBLE, MainActivity.adLayout.getVisibility());

        // The preloaded interstitial shows first; settings opens when it is dismissed.
        assertTrue(AdManager.getInstance().isInterstitialLoaded());
        main.findViewById(R.id.setting_img).performClick();
        // The tap uses up the loaded interstitial, and settings is started only after it is
        // dismissed.
        assertFalse(AdManager.getInstance().isInterstitialLoaded());
        Intent intent = next(main);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly one activity was started by the tap.
        assertNull(next(main));
        ActivityController<SettingActivity> controller = Fresh.open(SettingActivity.class, intent);
        SettingActivity settings = controller.get();
        Toolbar toolbar = settings.findViewById(R.id.tl_setting_);
        assertEquals(settings.getString(R.string.setting), toolbar.getTitle().toString());

        settings.findViewById(R.id.notify_menu_layout).performClick();
        // A tap on the whole row flips the checkbox, here from on to off.
        assertFalse(((CheckBox) settings.findViewById(R.id.notify_checkbox)).isChecked());
        // The default of true in getBoolean means a false result can only come from a stored
        // value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_on_notify", true));

        settings.findViewById(R.id.tv_privacy_p_setting).performClick();
        PrivacyActivity privacy = Fresh.open(PrivacyActivity.class, next(settings)).get();
        // The privacy screen's WebView is the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        // The policy text is loaded as data from a string resource rather than from a URL.
        assertEquals(privacy.getString(R.string.privacy_policy), shadowOf(page).getLastLoadDataWithBaseURL().data);

        // Hot apps row with its badge; the badge clears once the list has been opened.
        TextView badge = settings.findViewById(R.id.tv_hot_num_fk);
        // "3" matches the hot count of the three apps the server list offers.
        assertEquals("3", badge.getText().toString());
        settings.findViewById(R.id.ll_hot_app_p_s).performClick();
        Intent gifts = next(settings);
        assertEquals(GiftActivity.class.getName(), gifts.getComponent().getClassName());
        // The gift item in the toolbar menu uses an action view, so the click goes to that view
        // rather than through menu item selection.
        View giftItem = toolbar.getMenu().findItem(R.id.ml_menu_gift).getActionView();
        assertTrue(toolbar.getMenu().findItem(R.id.ml_menu_gift).isVisible());
        giftItem.performClick();
        assertEquals(GiftActivity.class.getName(), next(settings).getComponent().getClassName());
        // Pausing settings, opening the gift list and resuming lets settings reread the hot count
        // on resume; the gift list has cleared it, so the badge hides.
        controller.pause();
        Fresh.open(GiftActivity.class, gifts);
        controller.resume();
        assertEquals(View.GONE, badge.getVisibility());

        // Remove ads: a loading dialog while the rewarded video loads, then the reward.
        settings.findViewById(R.id.video_ad_menu_layout).performClick();
        // The latest dialog is the loading dialog that the remove-ads tap shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Running the looper lets the rewarded video load and grant its reward, which closes the
        // dialog and hides both the row and the banner.
        Fresh.idle();
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, settings.findViewById(R.id.video_ad_menu_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ad_view).getVisibility());

        // Toolbar back closes settings; the ads stay removed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
        // A pause and resume of the main screen makes it recheck the ads, and its banner stays
        // hidden.
        mainController.pause().resume();
        assertEquals(View.GONE, MainActivity.adLayout.getVisibility());
        // A newly opened settings screen also hides the row, so the removal outlasts the screen
        // that earned it.
        SettingActivity again = Fresh.open(SettingActivity.class, null).get();
        assertEquals(View.GONE, again.findViewById(R.id.video_ad_menu_layout).getVisibility());
    }

    /**
     * The item comes with a relative icon path and no bitmap, so settings has to fetch the icon
     * itself; the test waits until the gift view's drawable is replaced by one holding a bitmap.
     */
    @Test
    public void giftItemFetchesAnIconTheListCameWithout() throws Exception {
        AppItem item = new AppItem();
        item.packageName = "com.example.promo.level";
        item.iconUrl = "V2/icons/level.png";
        AppConfig.setAppList(new ArrayList<>(Collections.singletonList(item)));
        AppConfig.applyAppList(app);
        SettingActivity settings = Fresh.open(SettingActivity.class, null).get();
        Drawable gift = settings.giftSwitchView.getDrawable();
        assertTrue(Host.idleUntil(() -> settings.giftSwitchView.getDrawable() != gift));
        assertNotNull(((BitmapDrawable) settings.giftSwitchView.getDrawable()).getBitmap());
    }
}
