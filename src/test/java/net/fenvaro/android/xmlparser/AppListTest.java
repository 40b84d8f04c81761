/*
 * Tests AppConfig's parse of the app list XML and the gift list and hot count built from the
 * items. parse feeds a UTF-8 string to parseAppList. item builds an AppItem with or without a 1x1
 * flash bitmap. install registers a package with Robolectric's package manager, so AppConfig
 * treats it as installed.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The app list parse with its root switches, and the gift list and hot count built on it.
 */
public class AppListTest extends Fresh {

    @Test
    public void parseStoresRootSwitchesAndReadsItems() throws Exception {
        ArrayList<AppItem> list = parse("<apps bannerDisabled=\"true\" giftMenuEnabled=\"false\""
                + " adShowBlocked=\"true\" adReloadBlocked=\"true\"><app><name>A</name>"
                + "<packageName>p.a</packageName><icon>i/a.png</icon><flash>f/a.png</flash></app>"
                + "<app><name>B</name><packageName>p.b</packageName><icon>i/b.png</icon></app></apps>");
        assertEquals(2, list.size());
        assertEquals("A", list.get(0).name);
        assertEquals("p.a", list.get(0).packageName);
        assertEquals("i/a.png", list.get(0).iconUrl);
        assertEquals("f/a.png", list.get(0).flashUrl);
        assertNull(list.get(1).flashUrl);
        // The root attributes are stored as switches, and the rest are read back through the
        // application.
        assertTrue(AppConfig.isBannerDisabled(app));
        assertFalse(AppConfig.isGiftMenuEnabled(app));
        assertTrue(AppConfig.isAdBlocked(app));
        // The reload switch is read without a context, so it takes effect only once init has run.
        AppConfig.init(app);
        assertTrue(AppConfig.isAdReloadBlocked());

        // An empty list with no attributes puts every switch back to its default, so a missing
        // attribute does not leave an earlier value in place.
        assertTrue(parse("<apps/>").isEmpty());
        assertFalse(AppConfig.isBannerDisabled(app));
        assertTrue(AppConfig.isGiftMenuEnabled(app));
        assertFalse(AppConfig.isAdShowBlocked(app));
        assertFalse(AppConfig.isAdReloadBlocked());
    }

    @Test
    public void hotCountSkipsInstalledAndSeenApps() {
        install("p.a");
        AppItem a = item("p.a", true);
        AppItem b = item("p.b", true);
        AppItem c = item("p.c", false);
        AppConfig.setAppList(new ArrayList<>(Arrays.asList(a, b, c)));
        AppConfig.applyAppList(app);
        // p.a is installed and skipped, leaving p.b and p.c: a count of 2.
        assertEquals(2, AppConfig.getHotAppCount());
        // The pending promotion is p.b, the app that is not installed and has a flash bitmap; p.c
        // has no bitmap.
        assertEquals("p.b", AppConfig.appPackageName);
        assertTrue(AppConfig.hasPendingPromotion());

        // Clearing marks the current hot apps as seen, which brings the count to 0.
        AppConfig.clearHotApps(app);
        assertEquals(0, AppConfig.getHotAppCount());
        install("p.c");
        AppConfig.setAppList(new ArrayList<>(Arrays.asList(a, b, c, item("p.d", false))));
        AppConfig.refreshPromotions(app);
        // With p.a and p.c installed, the gift list keeps p.b and p.d in list order, and p.d is
        // the only one not yet seen, so the hot count is 1.
        assertEquals(2, AppConfig.getGiftList().size());
        assertEquals("p.d", AppConfig.getGiftList().get(1).packageName);
        assertEquals(1, AppConfig.getHotAppCount());
    }

    private ArrayList<AppItem> parse(String xml) throws Exception {
        return AppConfig.parseAppList(app, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static AppItem item(String packageName, boolean flash) {
        AppItem item = new AppItem();
        item.packageName = packageName;
        item.flashBitmap = flash ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : null;
        return item;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
