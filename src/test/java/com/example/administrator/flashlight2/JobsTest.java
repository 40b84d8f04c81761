/*
 * End-to-end tests of the flashlight app's user-facing jobs, run on AppRunner's device with a
 * flash. Each test opens screens, services or widgets through Robolectric controllers and acts
 * through clicks, touches, sensor events, broadcasts or notification intents. It then drives the
 * main looper and checks the torch, the main screen's fields and drawables, the notification, and
 * the started activities and services. Started activities are kept in one queue on the
 * application, so each nextActivity call consumes the oldest entry.
 */
package com.example.administrator.flashlight2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.example.flashlight.wheelview.AbstractWheel;

import java.time.Duration;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.ads.AdManager;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;

import fenvaro.app.tools.flashlight.R;

/** Jobs 1-8, each from where the user or the system starts it. */
public class JobsTest extends AppRunner {

    /**
     * Pops the oldest recorded activity start and returns its class name; with none recorded,
     * getNextStartedActivity gives null and this throws NullPointerException, so calls must follow
     * a start.
     */
    private String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchShowsPrivacyStepFirstThenCountsDown() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity first = open(LaunchActivity.class, launcher);
        View row = first.findViewById(R.id.ll_privacy);
        View start = first.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, row.getVisibility());
        // Start stays disabled until the privacy row is clicked, which ticks its box.
        assertFalse(start.isEnabled());
        row.performClick();
        assertTrue(start.isEnabled());
        // The policy link starts PrivacyActivity; nextActivity consumes that start, so the
        // MainActivity start checked below is next in the queue.
        first.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(PrivacyActivity.class.getName(), nextActivity());
        // Start shows the interstitial loaded meanwhile; the main screen follows its close.
        assertTrue(AdManager.getInstance().isInterstitialLoaded());
        start.performClick();
        // The loaded flag drops when the ad is shown, which shows that Start went through the ad
        // rather than straight to the main screen.
        assertFalse(AdManager.getInstance().isInterstitialLoaded());
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(first.isFinishing());

        // Later launches count down; with an ad loaded, the main screen comes after the ad's lead
        // time, also when the ad is not due (every fourth).
        LaunchActivity later = open(LaunchActivity.class, launcher);
        // A later launch has no Start button, so the privacy layout was not used.
        assertNull(later.findViewById(R.id.btn_start));
        // 900 ms is short of the lead time and 300 ms more passes it, so the main screen starts
        // between 900 and 1200 ms after this launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(later.isFinishing());
    }

    @Test
    public void cameraPermissionStartsLightOrSendsToSettings() throws Exception {
        // Opened without the camera granted, so the screen requests exactly its permissions array.
        MainActivity denied = open(MainActivity.class, null);
        assertArrayEquals(denied.permissions, shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        // Drops the starts recorded so far, so the settings intent is the next one read.
        shadowOf(app).clearNextStartedActivities();
        // Denying brings up a dialog; its positive button opens the app's details page in system
        // settings and finishes the screen.
        answerDialog(denied, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(denied.isFinishing());

        MainActivity main = open(MainActivity.class, null);
        Host.grantCamera(app);
        // Granted before the answer arrives, so the screen finds the permission held when it
        // starts the light.
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        // The service binding completes on the main looper, so the looper is driven until service
        // is set or five seconds pass.
        assertTrue(Host.idleUntil(() -> main.service != null));
        assertTrue(Host.torchOn(app));
        assertTrue(main.lightOn);
        // The light runs through MainService, which is started and not only bound.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Checks the light flag, the real torch and three drawables that switch with it (the
     * background, the compass image and the wheel pointer), all compared by the resource ids they
     * were created from.
     */
    private void assertLook(MainActivity main, boolean lit) {
        assertEquals(lit, main.lightOn);
        assertEquals(lit, Host.torchOn(app));
        assertEquals(lit ? R.drawable.icon_setting_open : R.drawable.icon_setting_close,
                resId(main.findViewById(R.id.main_layout).getBackground()));
        assertEquals(lit ? R.drawable.icon_compass_normal : R.drawable.icon_compass_normal_off,
                resId(main.compassView.getDrawable()));
        assertEquals(lit ? R.drawable.scroll_bottom_center : R.drawable.icon_arrow_normal_off,
                resId(((ImageView) main.findViewById(R.id.tag_img)).getDrawable()));
    }

    @Test
    public void slideSwitchTogglesLightLookAndSound() throws Exception {
        MainActivity main = startLit();
        assertLook(main, true);
        // A tap is a down, a move-free up at the same point, which the switch treats as a toggle.
        tap(main.switchButton);
        assertLook(main, false);
        // Turning off plays switch_out; turning on plays switch_in.
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.switch_out));
        tap(main.switchButton);
        assertLook(main, true);
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.switch_in));
    }

    /** Drags the wheel right by whole items, each bringing the previous item to the middle. */
    private static void dragRight(AbstractWheel wheel, int items) {
        // One item is a fifth of the wheel's width, integer-divided: a width of 500 gives 100 px
        // per item, and the max keeps it at 1 px when the width is under 5.
        float item = Math.max(1, wheel.getWidth() / 5);
        touch(wheel, MotionEvent.ACTION_DOWN, 1, 10);
        touch(wheel, MotionEvent.ACTION_UP, 1 + items * item, 10);
    }

    @Test
    public void modeWheelAppliesWhileLitAndIsStoredWhileOff() throws Exception {
        MainActivity main = startLit();
        // One item right from the lit start lands on item 10, which the service receives as the
        // string "10" and AppStart prints as sos.
        dragRight(main.modeWheel, 1);
        assertEquals(10, main.modeWheel.getCurrentItem());
        assertEquals("10", main.service.state);
        assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.adjustment_move));
        // With item 10 applied, the torch changes at least once within a second.
        assertFalse(Host.torchChanges(app, 1000).isEmpty());

        // Off now: the next drag still reaches the service and is stored under currentIndex, but
        // the torch stays off for the 600 ms watched.
        tap(main.switchButton);
        dragRight(main.modeWheel, 1);
        assertEquals("9", main.service.state);
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(app).getInt("currentIndex", -1));
        assertTrue(Host.torchChanges(app, 600).isEmpty());
        assertFalse(Host.torchOn(app));

        // Switching on applies the stored item 9, which changes the torch at least twice within a
        // second.
        tap(main.switchButton);
        assertTrue(main.lightOn);
        assertTrue(Host.torchChanges(app, 1000).size() >= 2);
    }

    @Test
    public void soundButtonSilencesTheSwitch() throws Exception {
        MainActivity main = startLit();
        ImageView sound = main.findViewById(R.id.sound_img);
        // With sound off, the toggle below must not play switch_out.
        sound.performClick();
        assertFalse(main.soundEnabled);
        assertEquals(R.drawable.button02_off, resId(sound.getDrawable()));
        tap(main.switchButton);
        assertFalse(shadowOf(main.soundPool).wasResourcePlayed(R.raw.switch_out));
        sound.performClick();
        assertTrue(main.soundEnabled);
        assertEquals(R.drawable.button02_on, resId(sound.getDrawable()));
    }

    @Test
    public void compassTurnsAgainstHeadingTheShortWay() throws Exception {
        // The orientation sensor is added before the main screen opens, so that screen's listener
        // can register on it.
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        MainActivity main = startLit();
        // A heading of 90 degrees should turn the compass to 360 - 90 = 270.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        // After 40 ms the rotation lies between 360 and 270, so the compass is taking the 90
        // degree way down and not the 270 degree way round through 180.
        assertTrue(main.compassView.rotation > 270 && main.compassView.rotation < 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds is long enough for it to settle at 270, within one degree.
        assertEquals(270, main.compassView.rotation, 1);

        // An image set before layout is sized to the view when drawn.
        CompassView unlaid = new CompassView(app);
        // The image is set while the view has no size, so the draw must size it to the 100 by 100
        // layout.
        unlaid.setCompassImage(R.drawable.icon_compass_normal_off);
        unlaid.layout(0, 0, 100, 100);
        unlaid.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(0, 0, 100, 100), unlaid.getDrawable().getBounds());
    }

    private View notificationView() {
        Notification notification = notification();
        // Applies the notification's RemoteViews to a real view tree so its buttons can be clicked
        // and its drawables read; this gives null when no notification is posted.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private Notification notification() {
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        return manager.getNotification(NotificationConstants.notificationId);
    }

    private void assertNotificationLook(boolean lit) {
        View view = notificationView();
        assertEquals(lit ? R.drawable.btn_01_flash_notification_on : R.drawable.btn_01_flash_notification_off,
                resId(((ImageView) view.findViewById(R.id.iv_notify_state)).getDrawable()));
        assertEquals(app.getString(lit ? R.string.flashlight_open : R.string.flashlight_close),
                ((TextView) view.findViewById(R.id.txt_state_fl)).getText().toString());
        // Only a lit light's notification is ongoing; an unlit one can be swiped away.
        assertEquals(lit, (notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void notificationShowsStateTogglesOpensAndCloses() throws Exception {
        MainActivity main = startLit();
        assertNotificationLook(true);
        // The click fires the button's pending intent, and the looper idle lets its effect reach
        // the torch and the main screen.
        notificationView().findViewById(R.id.iv_notify_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Host.torchOn(app));
        assertFalse(main.lightOn);
        assertNotificationLook(false);

        SettingActivity settings = open(SettingActivity.class, null);
        // The settings row toggles the notification: the first click removes it and the second
        // posts it again in the off state.
        settings.findViewById(R.id.notify_menu_layout).performClick();
        assertNull(notification());
        // A state query, as a new main screen sends, is answered without a notification.
        EventBus.getDefault().post(FlashEvent.createGetState());
        assertNull(notification());
        settings.findViewById(R.id.notify_menu_layout).performClick();
        assertNotificationLook(false);

        // The notification's body opens the main screen.
        notificationView().findViewById(R.id.ll_main_notify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextActivity());

        notificationView().findViewById(R.id.iv_notify_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.torchOn(app));
        // Close removes the notification, turns the torch off and finishes the main screen.
        notificationView().findViewById(R.id.iv_notify_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification());
        assertFalse(Host.torchOn(app));
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationSwipedAwayWhileOffStopsTheService() throws Exception {
        // Started directly with result "0", the service lights the torch with no screen open.
        MainService service = startService(MainService.class, new Intent().putExtra("result", "0"));
        assertTrue(Host.torchOn(app));
        // Switched off first, so the delete intent, sent the way a swipe sends it, finds the light
        // off and the service stops itself.
        service.handleStateChange("0");
        assertFalse(Host.torchOn(app));
        notification().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(notification());
    }

    @Test
    public void mainScreenFollowsTheServiceBroadcast() throws Exception {
        MainActivity main = startLit();
        // The update_small_widget broadcast with status off is enough to switch the main screen's
        // state off.
        app.sendBroadcast(new Intent("update_small_widget").putExtra("status", "off"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.lightOn);
    }

    /** The home screen: Robolectric's widget host leaves out updates addressed by provider. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Sends an update addressed by provider to every widget id of that provider, so views read
         * with getViewFor show the change.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetTapTogglesLightAndIconFollows() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(SmallWidgetProvider.class, R.layout.small_widget_view);
        // A new widget starts with icon_widget2, the icon the lit state replaces with icon_widget.
        assertEquals(R.drawable.icon_widget2, widgetIcon(widgets, widgetId));

        tapWidget(widgets, widgetId);
        // With no service running, the tap starts MainService with result "0".
        Intent mainService = shadowOf(app).getNextStartedService();
        assertEquals("0", mainService.getStringExtra("result"));
        // Robolectric only records service starts, so this one is run by hand to light the torch.
        startService(MainService.class, mainService);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.torchOn(app));
        assertEquals(R.drawable.icon_widget, widgetIcon(widgets, widgetId));

        tapWidget(widgets, widgetId);
        // On the second tap the service is already running, so nothing new is started.
        assertNull(shadowOf(app).getNextStartedService());
        // The running service is toggled through the FlashEvent "W", not a broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "notify_broadcast".equals(i.getAction())));
        assertFalse(Host.torchOn(app));
        assertEquals(R.drawable.icon_widget2, widgetIcon(widgets, widgetId));
    }

    private void tapWidget(ShadowAppWidgetManager widgets, int widgetId) {
        // The click only records a WidgetService start; running that start by hand carries out the
        // tap.
        widgets.getViewFor(widgetId).findViewById(R.id.small_widget_img).performClick();
        Intent widgetService = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), widgetService.getComponent().getClassName());
        startService(WidgetService.class, widgetService);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int widgetIcon(ShadowAppWidgetManager widgets, int widgetId) {
        // Reads the icon from the view the widget host holds for that id.
        return resId(((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.small_widget_img)).getDrawable());
    }
}
