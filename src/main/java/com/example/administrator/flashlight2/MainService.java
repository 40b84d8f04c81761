/*
 * Drives the device torch as a steady light or a flashing pattern, and mirrors its state in a
 * notification and in widget broadcasts. On API 24 and later it switches the torch through
 * FlashSwitcher.setTorch; below that it holds a legacy Camera with preview started and sets its
 * flash mode to torch or off. An intent's "result" code picks the mode through setStateFromCode,
 * and flashing runs on a background thread that posts message 0 to the main-thread handler, which
 * toggles the light on each tick. Notification buttons, the notification's delete intent, widget
 * broadcasts and EventBus FlashEvents all reach handleStateChange, which switches between the
 * stored mode and off, with running, blinking, interval and flashOn shared across these paths.
 */
package com.example.administrator.flashlight2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import fenvaro.app.tools.flashlight.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainService extends Service {

	/**
	 * Set in onCreate and cleared in release.
	 */
	private static MainService instance;
	
	private IntentFilter filter;
	private ControlReceiver controlReceiver;
	NotificationActionReceiver actionReceiver;

	/**
	 * Starts true, so handleStateChange takes its turn-off branch until setStateFromCode("0") or
	 * release sets it false; it also keeps the flash thread's loop alive.
	 */
	private boolean running = true;
	/**
	 * Tick counter for the blink pattern, running 1 to 18 and then reset to 0.
	 */
	private int blinkStep = 0;
	private boolean blinking = false;
	private Thread flashThread;
	/**
	 * Milliseconds the flash thread sleeps between toggles; set by startFlashing and
	 * startBlinking, and by the blink pattern on each tick.
	 */
	private int interval;

	String channelId = "12";
	String channelName = "notify_12";

	/**
	 * Below API 24 holds the open camera; on API 24 and later it stays null because openCamera
	 * returns null there.
	 */
	public static Camera camera;

	private final IBinder binder = new LocalBinder();

	/**
	 * Last mode code, kept so that a toggle from the notification or widget restores the same
	 * mode.
	 */
	public String state = "0";

	/**
	 * Receives this service's own "update_small_widget" broadcasts as well as widget ones, and
	 * forwards on or off to MainActivity when it exists.
	 */
	final class ControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("notify_broadcast")) {
				handleStateChange(state);
			} else if (intent.getAction().equals("notify_broadcast_delete")) {
				// The notification was dismissed: stop through the activity if it is alive,
				// otherwise tear down here.
				if (MainActivity.getInstance() != null) {

					MainActivity.getInstance().stopFlashService();
				} else {
					release();
					stopSelf();
				}
			} else if (intent.getAction().equals("update_small_widget")) {
				// Expects a non-null "status" extra; sendWidgetUpdate always supplies one.
				if (intent.getStringExtra("status").equals("on")) {
					if (MainActivity.getInstance() != null)
						MainActivity.getInstance().turnOn();
				} else if (intent.getStringExtra("status").equals("off")) {
					if (MainActivity.getInstance() != null)
						MainActivity.getInstance().turnOff();
				}
			}
		}
	}

	// Handles the notification's toggle and close buttons
	final class NotificationActionReceiver extends BroadcastReceiver  {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action != null) {
				// The toggle button reuses the stored mode code, the same way the other receivers
				// do.
				if ("change_notify".equals(action)) {
					handleStateChange(state);
				} else if ("close_notify".equals(action)) {
					cancelNotification();
					EventBus.getDefault().post(new FlashEvent("close"));
					sendWidgetUpdate("off");
					// Cleared before turnOffFlash, so the updateFlashState it triggers does not
					// post the notification again.
					notificationShown = false;
					turnOffFlash(true);
					stopSelf();
				}
			}
		}
	}

	/**
	 * Gives bound clients the running service through its field service.
	 */
	final class LocalBinder extends Binder {
		final MainService service = MainService.this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bind clears any posted notification and then applies the intent exactly as
		// onStartCommand does.
		cancelNotification();
		handleIntent(intent);
		return binder;
	}

	/**
	 * Runs on the thread that constructs the service, so every flash-thread tick is applied on
	 * that thread; what 0 means toggle the light.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// On API 24 and later the toggle follows the cached flashOn; below that it
					// reads the camera's actual flash mode.
					if (flashOn) {
						turnOffFlash(true);
					} else {
						turnOnFlash(true);
					}
				} else {
					try {
						if (camera != null) {
							if (camera.getParameters().getFlashMode().equals("off")) {
								turnOnFlash(true);
							} else {
								turnOffFlash(true);
							}
						}
					} catch (Exception ex) {
						// Any camera error reopens the camera, and the next tick tries again.
						camera = openCamera();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Last known torch state; set by updateFlashState and by on/off FlashEvents, and it drives the
	 * notification icon and text.
	 */
	boolean flashOn = true;

	@Override
	public void onCreate() {

		super.onCreate();
		// Lets onEventMainThread receive FlashEvents; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		instance = this;
		filter = new IntentFilter();

		filter.addAction("notify_broadcast");
		filter.addAction("notify_broadcast_delete");
		filter.addAction("update_small_widget");

		controlReceiver = new ControlReceiver();
		registerReceiver(controlReceiver, filter);
		if (actionReceiver == null) {
			actionReceiver = new NotificationActionReceiver();
			IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction("close_notify");
			actionFilter.addAction("change_notify");
			registerReceiver(actionReceiver, actionFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isNotifyEnabled() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Notifications are on unless the preference has been turned off.
		return pref.getBoolean("is_on_notify", true);
	}

	/**
	 * Opens the camera if needed, applies the "result" code or turns the light off silently,
	 * records is_service_running, then shows the notification when enabled.
	 */
	private void handleIntent(Intent intent) {
		if (camera == null) {
			camera = openCamera();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (intent == null || intent.getStringExtra("result") == null) {
				// Silent, so no widget broadcast and no activity call happen for a start without a
				// code.
				turnOffFlash(false);
			} else {
				setStateFromCode(intent.getStringExtra("result"));
			}
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_service_running", true).apply();
			if (isNotifyEnabled()) {
				showNotification();
			}
		}
		else {
			if (camera == null) {
				// Below API 24, a camera that cannot be opened ends the session: a toast, a stop
				// request to the activity, and the running flag is cleared.
				Toast.makeText(getApplication(), getString(R.string.camera_open_error_tip), Toast.LENGTH_SHORT).show();
				try {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().stopFlashService();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_service_running", false).apply();
			} else {
				if (intent == null || intent.getStringExtra("result") == null) {
					turnOffFlash(false);
				} else {
					setStateFromCode(intent.getStringExtra("result"));
				}
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_service_running", true).apply();
			}
			if (isNotifyEnabled()) {
				showNotification();
			}
		}

	}

	@Subscribe
	public void onEventMainThread(final FlashEvent message) {
		// "closeNotify" reposts the notification, "getState" answers with the current state,
		// on/off events update flashOn, and "W" toggles the mode.
		if (TextUtils.equals("closeNotify", message.state)) {
			showNotification();
		} else if (TextUtils.equals("getState", message.state)) {
			EventBus.getDefault().post(flashOn ? new FlashEvent("on") : new FlashEvent("off"));
		} else if (message.isOn() || message.isOff()) {
			flashOn = message.isOn();
			if (isNotifyEnabled()) {
				showNotification();
			}
		} else if (TextUtils.equals(message.state, "W")) {
			handleStateChange(state);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Ends the flash thread's loop at its next check.
		running = false;
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
		// release() has already unregistered it when it ran.
		if (controlReceiver != null) {
			unregisterReceiver(controlReceiver);
		}
		// Below API 24 the camera is released; on API 24 and later the torch is turned off, and
		// the default callback records the result.
		if(camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			applyFlash(false, null);
		}
		cancelNotification();

		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_service_running", false).apply();

		super.onDestroy();
	}

	// Helper function for when the whole service quits
	public final void release() {
		
		// Tears down the light, camera, control receiver and running flag without stopping the
		// service; callers call stopSelf or stop it themselves.
		cancelNotification();
		// Cleared, as on close_notify, so that updateFlashState does not repost it.
		notificationShown = false;
		turnOffFlash(false);

		if(camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				applyFlash(false, null);
			}
		}

		instance = null;
		running = false;
		unregisterReceiver(controlReceiver);
		// Nulled so that onDestroy does not unregister it a second time.
		controlReceiver = null;

		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_service_running", false).apply();
	}

	/**
	 * Received by the widget receiver that MyApplication registers and by this service's
	 * ControlReceiver.
	 */
	private void sendWidgetUpdate(String status) {

		Intent widgetIntent = new Intent("update_small_widget");
		widgetIntent.putExtra("status", status);
		sendBroadcast(widgetIntent);

	}

	/**
	 * On API 24 and later returns null, which sends every caller down the FlashSwitcher path;
	 * otherwise it opens the default camera, reapplies its parameters and starts the preview,
	 * returning null on any failure.
	 */
	public static Camera openCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return null;
		}
		Camera camera = null;
		try {
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();

			camera.setParameters(params);
			camera.startPreview();
		} catch (Exception e) {
			return null;
		}
		return camera;
	}

	// Helper function called with turn the light ON
	public final void turnOnFlash(final boolean silent) {
		// The callback's notifications to the widget and activity are skipped when silent is true,
		// as they are for every flash-thread tick; updateFlashState(true) runs whatever the
		// callback reports.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			applyFlash(true, new FlashSwitcher.FlashCallback() {
				@Override
				public void onResult(Boolean status) {
					if (!silent) {
						sendWidgetUpdate("on");
						if (MainActivity.getInstance() != null)
							MainActivity.getInstance().turnOn();
					}
				}
			});
			updateFlashState(true);
		}
		else {
			try {
				if (camera != null) {
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);

					if (!silent) {
						sendWidgetUpdate("on");
						if (MainActivity.getInstance() != null)
							MainActivity.getInstance().turnOn();
					}
				}
			} catch (Exception e) {
				camera = openCamera();
			}
			// Runs even when the camera is null or throws, so flashOn can be true while no light
			// is lit.
			updateFlashState(true);
		}
	}

	// Helper function called with turn the light OFF
	public final void turnOffFlash(final boolean silent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			applyFlash(false, new FlashSwitcher.FlashCallback() {
				@Override
				public void onResult(Boolean status) {
					if (!silent) {
						sendWidgetUpdate("off");
						if (MainActivity.getInstance() != null)
							MainActivity.getInstance().turnOff();
					}
				}
			});
			// Records off without waiting for the switcher's result.
			updateFlashState(false);
		}
		else {
			try {
				if (camera != null) {
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);

					if (!silent) {
						sendWidgetUpdate("off");
						if (MainActivity.getInstance() != null)
							MainActivity.getInstance().turnOff();
					}
				}
			} catch (Exception e) {
				camera = openCamera();
			}
			updateFlashState(false);
		}
	}

	private void startBlinkThread() {

		flashThread = null;

		// Spawn a new thread to handle the blinking
		flashThread = new Thread(new Runnable() {
			public void run() {
				// The loop runs only while running is true and this thread is still the one held
				// in flashThread, so starting a new thread retires the old one.
				while (running && flashThread == Thread.currentThread()) {
					if (blinking) {
						// Pattern: steps 1 to 6 at 250 ms, 7 to 12 at 800 ms, and 13 to 18 at 250
						// ms, with step 18 resetting to 0. One cycle is 6×250 + 6×800 + 6×250 =
						// 7800 ms.
						++blinkStep;
						if (blinkStep > 0 && blinkStep < 7)
							interval = 250;
						else if (blinkStep > 6 && blinkStep < 13)
							interval = 800;
						else if (blinkStep > 12 && blinkStep < 18)
							interval = 250;
						else if (blinkStep == 18) {
							interval = 250;
							blinkStep = 0;
						}
					}
					// Tell the Handler to turn the flash ON or OFF
					Message msg = handler.obtainMessage();
					msg.what = 0;
					// Each tick posts one toggle, so on and off each last one interval; a steady
					// 500 ms interval gives one full on-off cycle per second.
					handler.sendMessage(msg);

					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						// An interrupt only logs, and the loop checks its condition again.
						e.printStackTrace();
					}
				}
			}
		});

		// Start flashing the camera on and off
		flashThread.start();
	}

	// Switches between the mode given by the code and off

	public final void handleStateChange(String code) {

		// Stored even on the turn-off path, so the next toggle brings back this mode.
		state = code;
		try {
			if (CameraSupport.hasFlashlight(this)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// Turns on only when nothing is flashing and the light is recorded off; any
					// other state stops flashing and turns the light off.
					if (!running && !flashOn) {
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().turnOn();
						}
						setStateFromCode(state);
					} else {
						running = false;
						blinking = false;
						turnOffFlash(false);
					}
				} else {
					if (camera == null) {
						camera = openCamera();
					}
					if (camera != null) {
						// A flash mode of off with running still true means the flashing thread is
						// between toggles, so the else branch turns it off.
						if (camera.getParameters().getFlashMode().equals("off") && !running) {
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().turnOn();
							}
							setStateFromCode(state);
							return;
						} else if (camera.getParameters().getFlashMode().equals("torch") || running) {
							running = false;
							blinking = false;
							turnOffFlash(false);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, including a camera that was released elsewhere, reopens the camera and
			// leaves the state unchanged.
			camera = openCamera();
		}
	}

	// Applies the mode of the given code: "0" steady light, "1"-"9" flashing
	// at a fixed interval, "10" a blinking pattern

	protected final void setStateFromCode(String stateCode) {

		// Codes "9" to "1" give 250 × (10 − code) ms; for example "7" gives 750 ms. Any other code
		// only updates state, and stateCode must not be null.
		state = stateCode;

		if (stateCode.equals("0")) {
			running = false;
			blinking = false;
			turnOnFlash(false);
		} else if (stateCode.equals("9")) {
			startFlashing(250);
		} else if (stateCode.equals("8")) {
			startFlashing(500);
		} else if (stateCode.equals("7")) {
			startFlashing(750);
		} else if (stateCode.equals("6")) {
			startFlashing(1000);
		} else if (stateCode.equals("5")) {
			startFlashing(1250);
		} else if (stateCode.equals("4")) {
			startFlashing(1500);
		} else if (stateCode.equals("3")) {
			startFlashing(1750);
		} else if (stateCode.equals("2")) {
			startFlashing(2000);
		} else if (stateCode.equals("1")) {
			startFlashing(2250);
		} else if (stateCode.equals("10")) {
			startBlinking();
		}
	}

	private void startBlinking() {

		// 500 ms applies until the pattern sets a step interval; resetting blinkStep restarts the
		// pattern at step 1.
		interval = 500;
		blinkStep = 0;

		// An existing running thread is kept, and it picks up the new interval and blinking flag
		// on its next tick.
		if (flashThread == null || !running) {
			flashThread = null;
			running = true;
			startBlinkThread();
		}

		running = true;
		blinking = true;

		sendWidgetUpdate("on");
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().turnOn();
	}

	private void startFlashing(int steadyInterval) {

		// Clears blinking so that a reused thread stops overwriting interval with pattern steps.
		blinking = false;
		interval = steadyInterval;

		if (flashThread == null || !running) {
			flashThread = null;
			running = true;
			startBlinkThread();
		}

		running = true;

		sendWidgetUpdate("on");
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().turnOn();
	}

	/**
	 * True once a notification has been posted; close and release clear it, so that
	 * updateFlashState does not bring the notification back.
	 */
	private boolean notificationShown = false;

	private void updateFlashState(boolean flashOn) {
		this.flashOn = flashOn;
		if (isNotifyEnabled() && notificationShown) {
			showNotification();
		}
	}

	/**
	 * With no callback supplied, the switcher's reported status is fed into updateFlashState.
	 */
	private void applyFlash(boolean flashOn, FlashSwitcher.FlashCallback resultCallback) {
		if (resultCallback == null) {
			resultCallback = new FlashSwitcher.FlashCallback() {
				@Override
				public void onResult(Boolean status) {
					updateFlashState(status);
				}
			};
		}
		FlashSwitcher.setTorch(getApplicationContext(), flashOn, resultCallback);
	}

	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(NotificationConstants.notificationId);
		}
	}

	/**
	 * Rebuilds the whole custom notification from flashOn and posts it under the same id,
	 * replacing the current one.
	 */
	private void showNotification() {
		Notification notification;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(MainService.this);

		RemoteViews notification_layout = new RemoteViews(getPackageName(), R.layout.layout_notification);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		builder.setSmallIcon(R.drawable.icon_logo__);
		builder.setContent(notification_layout);

		notification_layout.setImageViewResource(R.id.iv_notify_state, flashOn ? R.drawable.btn_01_flash_notification_on : R.drawable.btn_01_flash_notification_off);
		notification_layout.setTextViewText(R.id.txt_state_fl, getString(flashOn ? R.string.flashlight_open : R.string.flashlight_close));

		Intent on_off = new Intent();
		on_off.setAction("change_notify");
		// Distinct request codes 15 to 18 keep the four PendingIntents from replacing each
		// other; FLAG_UPDATE_CURRENT reuses them across refreshes.
		PendingIntent pendingOn = PendingIntent.getBroadcast(this, 15, on_off, PendingIntent.FLAG_UPDATE_CURRENT);

		notification_layout.setOnClickPendingIntent(R.id.iv_notify_state, pendingOn);

		Intent main = new Intent(this, MainActivity.class);
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pendingMain = PendingIntent.getActivity(this, 17, main, PendingIntent.FLAG_UPDATE_CURRENT);
		notification_layout.setOnClickPendingIntent(R.id.ll_main_notify, pendingMain);

		Intent close = new Intent();
		close.setAction("close_notify");
		PendingIntent pendingclose = PendingIntent.getBroadcast(this, 16, close, PendingIntent.FLAG_UPDATE_CURRENT);

		notification_layout.setOnClickPendingIntent(R.id.iv_notify_close, pendingclose);
		builder.setDeleteIntent(PendingIntent.getBroadcast(this, 18, new Intent("notify_broadcast_delete"), PendingIntent.FLAG_UPDATE_CURRENT));
		
		// The channel is created with no sound, so refreshes on each toggle are silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(null, null);
			builder.setChannelId(channelId);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}

		if (notificationManager != null) {
			notification = builder.build();
			// Can't be swiped away while lit; once off, a swipe fires the delete intent handled by
			// ControlReceiver.
			if (flashOn) {
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
			}
			notificationManager.notify(NotificationConstants.notificationId, notification);
			notificationShown = true;
		}
	}

}
