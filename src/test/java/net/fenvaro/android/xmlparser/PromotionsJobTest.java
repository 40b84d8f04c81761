/*
 * Follows the promotions from the promotion server through the main screen. Once the three-app
 * list loads, it checks the rotating promotion icon and its store link, the flash promotion on
 * resume with its skip countdown, and the hot apps list with its store link. setUp starts the
 * server before each test.
 */
package net.fenvaro.android.xmlparser;

import static net.fenvaro.android.xmlparser.Fresh.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.flashlight2.Host;
import com.example.administrator.flashlight2.MainActivity;

import net.fenvaro.promotionsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 11: the app list from the promotion server and the promotions built on it.
 */
public class PromotionsJobTest extends Fresh {

    @Before
    public void setUp() {
        Fresh.server();
    }

    @Test
    public void promotionsFromTheServer() throws Exception {
        ActivityController<MainActivity> controller = Fresh.open(MainActivity.class, null);
        MainActivity main = controller.get();
        // Drops the intents from startup so that next(main) later returns only what the test
        // triggers.
        shadowOf(main).clearNextStartedActivities();
        // Waits for the server's list of three apps, all of which count as hot at first.
        assertTrue(Host.idleUntil(() -> AppConfig.getGiftList().size() == 3));
        assertEquals(3, AppConfig.getHotAppCount());

        // The promotion icon turns every ten seconds; a tap opens the shown app's store page.
        View layout = main.findViewById(R.id.promotion_play_icon_layout);
        TextView info = main.findViewById(R.id.promotion_play_icon_layout_app_info);
        // After the first ten seconds the icon layout is showing.
        Fresh.idleFor(10000);
        assertEquals(View.VISIBLE, layout.getVisibility());
        String first = info.getText().toString();
        Fresh.idleFor(10000);
        // Another ten seconds moves to a different app, so the shown text changes.
        assertNotEquals(first, info.getText().toString());
        layout.performClick();
        String shown = null;
        // Finds the package of the app whose name is shown; if several match, the last one wins.
        for (AppItem item : AppConfig.getGiftList()) {
            if (item.name.contentEquals(info.getText())) {
                shown = item.packageName;
            }
        }
        assertEquals("market://details?id=" + shown, next(main).getData().toString());

        // The flash promotion opens once, on the next resume.
        controller.pause().resume();
        Intent flash = next(main);
        assertEquals(FlashAdActivity.class.getName(), flash.getComponent().getClassName());
        // A second resume starts nothing, so the flash promotion opens only once.
        controller.pause().resume();
        assertNull(next(main));
        FlashAdActivity flashAd = Fresh.open(FlashAdActivity.class, flash).get();
        TextView skip = flashAd.findViewById(R.id.skip);
        assertEquals("Skip Ad 8", skip.getText().toString());
        // The countdown starts at 8 and drops to 7 after running the looper for about a second.
        assertTrue(Host.idleUntil(() -> "Skip Ad 7".contentEquals(skip.getText())));
        skip.performClick();
        assertTrue(flashAd.isFinishing());

        // The hot apps list clears the hot count; a tap opens the store page.
        GiftActivity gifts = Fresh.open(GiftActivity.class, null).get();
        // Opening the hot apps list sets the hot count to 0.
        assertEquals(0, AppConfig.getHotAppCount());
        ListView list = gifts.findViewById(R.id.lv_gift);
        assertEquals(3, list.getAdapter().getCount());
        // Clicks position 1 with id 1; the started intent is the store page of the second gift
        // list entry.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("market://details?id=" + AppConfig.getGiftList().get(1).packageName,
                next(gifts).getData().toString());
    }
}
