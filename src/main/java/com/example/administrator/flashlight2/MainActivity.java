/*
 * Runs the main flashlight screen. A switch and an 11-item mode wheel (0 to 9 and "sos") drive
 * MainService, and a compass image follows the orientation sensor. onCreate builds the views and
 * sounds, asks for the camera permission, then starts and binds MainService, whose binder fills
 * the service field. User actions reach the service through handleStateChange, setStateFromCode or
 * its state field. FlashEvents arriving over EventBus call turnOn or turnOff, which set lightOn
 * and swap the visuals. lightOn, the service reference and the static MainService.camera are
 * shared by the click, wheel, banner and surface callbacks, and every service call is skipped
 * while service is still null.
 */
package com.example.administrator.flashlight2;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.flashlight.wheelview.AbstractWheel;
import com.example.flashlight.wheelview.ArrayWheelAdapter;
import com.example.flashlight.wheelview.OnWheelChangedListener;
import com.umeng.analytics.MobclickAgent;

import fenvaro.app.tools.flashlight.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.AppItem;
import net.fenvaro.android.xmlparser.AppListCallback;
import net.fenvaro.android.xmlparser.BannerLoadCallback;
import net.fenvaro.android.xmlparser.ads.AdDismissCallback;
import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.ads.BannerAdHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements AppListCallback, SurfaceHolder.Callback {

    //ad
    public static LinearLayout adLayout;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    public static MainActivity instance;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private View promotionLayout;
    private ImageView promotionIcon;
    private TextView promotionInfo;
    private int counter;
    MainService service;
    boolean hasCamera;
    boolean hasFlashlight;
    MySwitchButton switchButton;
    private ImageView tagImage;
    private ImageView settingImage;
    ImageView soundImage;
    AbstractWheel modeWheel;
    Vibrator vibrator;
    ArrayWheelAdapter<String> modeAdapter;
    SoundPool soundPool;
    boolean soundEnabled = true;
    CompassView compassView;
    private FrameLayout mainLayout;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    /**
     * Maps the keys used by play calls (1 = wheel move, 2 = switch_in, 3 = switch_out) to the
     * sample ids returned by SoundPool.load.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    /**
     * Angle currently drawn by compassView, in degrees within [0, 360). compassRunnable moves it
     * toward targetAngle.
     */
    private float currentAngle; //罗盘动态旋转角
    /**
     * Written by orientationListener, normalised to [0, 360).
     */
    private float targetAngle; //罗盘目标角度
    private AccelerateInterpolator interpolator;
    protected final Handler uiHandler = new Handler();
    /**
     * Starts true in onCreate and is cleared in onResume. While it is true, compassRunnable
     * returns without re-posting itself, which ends the animation loop.
     */
    private boolean paused;


    private final float scale = 1.0f;

    String[] permissions = {Manifest.permission.CAMERA};


    //推广
    private boolean resumed = false;
    private Handler adHandler = new Handler();
    /**
     * Shows the promotion icon, then re-posts itself every 10 000 ms for as long as resumed is
     * true. onPause clears resumed and removes any pending post, so the loop stops while the
     * screen is paused.
     */
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            AppConfig.showPromotionIcon(MainActivity.this, promotionLayout, promotionIcon, promotionInfo);
            if (resumed) {
                adHandler.postDelayed(adRunnable, 10000);
            }
        }
    };
    private boolean adLoaded = false;
    /**
     * Becomes true once the banner has loaded. turnOff uses it to decide whether the banner may be
     * shown again.
     */
    boolean adShown = false;

    /**
     * Animation tick that runs every 20 ms on uiHandler. Each tick eases currentAngle toward
     * targetAngle and redraws the compass.
     */
    protected Runnable compassRunnable = new Runnable() {
        @Override
        public void run() {
            if (compassView == null || paused) return;
            if (currentAngle != targetAngle) {
                float to = targetAngle;
                // Picks the shorter way around the circle. Example: current 350 and target 10 give
                // a difference of -340, so the target becomes 370 and the compass turns forward by
                // 20 degrees instead of back by 340.
                if (to - currentAngle > 180) {
                    to -= 360;
                } else if (to - currentAngle < -180) {
                    to += 360;
                }

                float diff = to - currentAngle;
                // diff is clamped to plus or minus 1, so the abs(diff) > 1 test on the next step
                // is false and the interpolator input is always 0.3.
                if (Math.abs(diff) > 1)
                    diff = diff > 0 ? 1 : -1;

                // AccelerateInterpolator with its default factor returns the input squared, so 0.3
                // gives 0.09. Each tick therefore covers 9% of the remaining gap. Example: from
                // 350 toward 370 the step is 1.8, giving 351.8.
                currentAngle += (to - currentAngle) * interpolator.getInterpolation(Math.abs(diff) > 1 ? 0.4f : 0.3f);
                // Adding 720 before the modulo keeps the result non-negative. Example: -2 gives
                // 718 % 360 = 358.
                currentAngle = (currentAngle + 720) % 360;

                compassView.rotation = currentAngle;
                compassView.invalidate();
            }

            // Re-posts unconditionally, even when the angles already match, so the loop keeps
            // running until paused stops it.
            uiHandler.postDelayed(compassRunnable, 20);
        }
    };
    /**
     * True between turnOn and turnOff. It decides whether wheel changes apply at once and whether
     * the banner may become visible.
     */
    boolean lightOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flag, and on Android P and later the layout also extends into the display
        // cutout on the short edges.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        setContentView(R.layout.activity_main);
        instance=this;
        // Writes "status" = true at every creation, before initSwitchState gets a chance to call
        // turnOff and rewrite it to false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("status", true).commit();
        //init
        hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            hasFlashlight = CameraSupport.hasFlashlight(this);

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // soundPool is always null at this point in a new instance, so this block runs on every
        // onCreate. It caps playback at three streams and loads the three samples.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(3).build();
            } else {
                soundPool = new SoundPool(3, android.media.AudioManager.STREAM_SYSTEM, 0);
            }
            soundIds.put(1, soundPool.load(this, R.raw.adjustment_move, 1));
            soundIds.put(2, soundPool.load(this, R.raw.switch_in, 1));
            soundIds.put(3, soundPool.load(this, R.raw.switch_out, 1));
        }
        // The isRegistered check keeps a second register call from being made for the same
        // instance.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        currentAngle = 0;
        targetAngle = 0;
        interpolator = new AccelerateInterpolator();
        paused = true;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION may be missing on a device. In that case orientationSensor is null, the
        // sensor register and unregister calls are skipped, and the compass stays at 0.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        //advice layout
        adLayout = findViewById(R.id.googlead);
        surfaceView = findViewById(R.id.surface_view);
        // Shrinks the surface to 1x1 pixel, so the camera preview attached to it in the surface
        // callbacks takes up a single pixel on screen.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = 1;
        params.height = 1;
        surfaceView.setLayoutParams(params);
        promotionLayout = findViewById(net.fenvaro.promotionsdk.R.id.promotion_play_icon_layout);
        promotionIcon = findViewById(net.fenvaro.promotionsdk.R.id.promotion_play_icon_layout_icon);
        promotionInfo = findViewById(net.fenvaro.promotionsdk.R.id.promotion_play_icon_layout_app_info);
        mainLayout = findViewById(R.id.main_layout);
        tagImage = findViewById(R.id.tag_img);
        soundImage = findViewById(R.id.sound_img);
        settingImage = findViewById(R.id.setting_img);
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the light on, settings opens at once. Otherwise an interstitial is
                // tried first and settings opens when it is dismissed; if showInterstitial returns
                // false, settings opens right away.
                if (!AppConfig.isAdsDisabled(MainActivity.this)) {
                    if (lightOn) {
                            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                            startActivity(intent);
                        } else {
                            if (!AdManager.getInstance().showInterstitial(new AdDismissCallback() {
                                @Override
                                public void onDismissed() {
                                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                                    startActivity(intent);
                                }
                            })){
                                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(intent);
                            }
                        }
                } else {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundEnabled = !soundEnabled;
                soundImage.setImageResource(soundEnabled ? R.drawable.button02_on : R.drawable.button02_off);
            }
        });
        compassView = findViewById(R.id.compass_img);

        switchButton = findViewById(R.id.btn);
        // Runs before the listener is attached, so the turnOn or turnOff call it may make does not
        // trigger the listener below.
        initSwitchState();
        switchButton.setOnSwitchStateListener(new MySwitchButton.OnSwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean state) {
                // state true loads the "on" knob and plays sound 3; state false loads the "off"
                // knob and plays sound 2. The wheel position is then sent to the service as a
                // string, for example "10" for the "sos" item.
                switchButton.loadBitmaps(R.drawable.icon_off_normal_bg2, (state ? R.drawable.icon_on_normal_on : R.drawable.icon_off_normal_on));
                if (soundEnabled) {
                    soundPool.play(soundIds.get(state ? 3 : 2), 1.0f, 1.0f, 0, 0, 1.0f);
                }
                // modeWheel is assigned only after this listener is registered, so this line
                // relies on the listener not firing during onCreate.
                String index = String.valueOf(modeWheel.getCurrentItem());
                if (service != null)
                    service.handleStateChange(index);
            }
        });


        //wheelview
        modeWheel = findViewById(R.id.hour_horizontal);

        //保存数据
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("currentIndex", modeWheel.getCurrentItem()).commit();

        modeWheel.setCyclic(true);
        // Eleven items: indices 0 to 9 match their labels, and index 10 is "sos". setCyclic lets
        // the wheel wrap from "sos" back to "0".
        modeAdapter = new ArrayWheelAdapter<String>(this, new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "sos"});
        modeAdapter.setItemResource(R.layout.item);
        modeAdapter.setItemTextResource(androidx.core.R.id.title);
        modeWheel.setViewAdapter(modeAdapter);
        modeWheel.setCurrentItem(0);
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel) {
                // Stores the new index under "currentIndex" with commit, which writes
                // synchronously. notifyDataChangedEvent then redraws the items.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("currentIndex", wheel.getCurrentItem()).commit();
                modeAdapter.notifyDataChangedEvent();
                //vibrate and play sound
                try {
                    // Devices on Android O and later use a one-shot VibrationEffect of 200 ms, and
                    // older ones use the deprecated vibrate(long). Any Exception or Error is
                    // swallowed, so the sound and service update below still run.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot
                                (200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200);
                    }
                } catch (Exception e) {
                } catch (Error e) {
                }
                if (soundEnabled) {
                    soundPool.play(soundIds.get(1), 1.0f, 1.0f, 0, 0, 1.0f);
                }
                // lightOn is set by turnOn and cleared by turnOff. While it is set, the new
                // mode is applied at once; otherwise it is only stored on the service for the next
                // switch-on.
                if (lightOn) {
                    String speed = String.valueOf(wheel.getCurrentItem());
                    // the service may not be connected yet
                    if (service != null)
                        service.setStateFromCode(speed);
                } else {
                    String index = String.valueOf(wheel.getCurrentItem());
                    if (service != null)
                        service.state = index;
                }

            }
        };
        modeWheel.addChangingListener(wheelListener);

        // Either requests the camera permission, or, if it is already granted, starts and binds
        // the service at once.
        checkPermissionsAndStart(this, permissions, 1);

        //Advice
        AppConfig.loadAppList(this, this, "V2/ToolAppList.xml");
        AppConfig.init(this.getApplicationContext());
        if (!AppConfig.isAdsDisabled(this)) {
            // banner
            AdManager adManager=AdManager.getInstance();
            LinearLayout layout=MainActivity.adLayout;
            // The banner is made visible only while lightOn is false. adShown lets turnOff
            // reveal it later.
            final BannerLoadCallback loadCallback= new BannerLoadCallback() {
                @Override
                public void onLoaded() {
                    super.onLoaded();
                    if (adLayout != null) {
                        if (!AppConfig.isAdsDisabled(MainActivity.this.getApplication())) {
                            if (!lightOn)
                                adLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    adShown = true;
                }
            };
            // isAdsDisabled is checked again here with the application context, inside the outer
            // check that used the activity.
            if (!AppConfig.isAdsDisabled(getApplicationContext())) {
                if (!AppConfig.isBannerDisabled(getApplicationContext())) {
                    BannerAdHelper.createBannerAd(getApplicationContext(), layout, null, 2, adManager.getTestDeviceId(this), true, true, loadCallback);
                }
            }
            // Loads an interstitial only when none is loaded yet; the settings button tries to
            // show it later.
            if(!AdManager.getInstance().isInterstitialLoaded())
                AdManager.getInstance().loadAd(this,5,false);
        }

    }

    /**
     * Collects every entry of permissions that is not yet granted. If any remain, it requests only
     * those under requestCode and returns; onRequestPermissionsResult continues the flow.
     * Otherwise it starts MainService, passing the wheel index as the "result" extra, unless the
     * "is_service_running" preference is true. It then sets up the surface and binds the service.
     */
    final void checkPermissionsAndStart(Activity activity, String[] permissions, int requestCode) {
        List<String> permissionsList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        if (!permissionsList.isEmpty()) {
            String[] newPermissions = new String[permissionsList.size()];
            for (int index = 0; index < permissionsList.size(); index++) {
                newPermissions[index] = permissionsList.get(index);
            }
            ActivityCompat.requestPermissions(activity, newPermissions, requestCode);
        } else {
            //Start the service, bind service, init the surface
            String result = String.valueOf(modeWheel.getCurrentItem());
            Intent intent = new Intent(this, MainService.class);
            intent.putExtra("result", result);
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_service_running", false))
                startService(intent);
            // initSurface runs before bindService, so surfaceHolder is already assigned when
            // onServiceConnected hands it to the camera.
            initSurface();
            try {
                // The connection arrives asynchronously, and service stays null until
                // onServiceConnected runs. A binding failure is reported in a long toast instead
                // of crashing onCreate.
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Toast.makeText(getApplication(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles only request code 1 and walks every result. Each granted entry repeats the start,
     * surface and bind steps of checkPermissionsAndStart. Each denied entry shows a dialog that
     * cannot be cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (1 == requestCode) {
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    String result = String.valueOf(modeWheel.getCurrentItem());
                    Intent intent = new Intent(this, MainService.class);
                    intent.putExtra("result", result);
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_service_running", false))
                        startService(intent);
                    initSurface();
                    try {
                        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        Toast.makeText(getApplication(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    final int finalIndex = index;
                    final String[] finalPermissions = permissions;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.tip));
                    dialog.setIcon(R.drawable.icon_logo_);
                    dialog.setMessage(getString(R.string.pemission_tip));
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // shouldShowRequestPermissionRationale returns false when the system
                            // will no longer show the prompt. In that case the app details
                            // settings page opens in a new task and this activity finishes.
                            // Otherwise the permission is requested again.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, finalPermissions[finalIndex])) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            } else {
                                checkPermissionsAndStart(MainActivity.this, MainActivity.this.permissions, 1);
                            }
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Refusing leaves the activity with no way to run, so it closes.
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.create().show();
                }
            }
        }
    }

    /**
     * Restarts everything that onPause stopped: the sensor listener at game rate, the compass loop
     * and the promotion loop. It also hides the banner if ads are now disabled and applies
     * immersive mode when a navigation bar is present.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppConfig.registerActivity(this);
        if (orientationSensor != null) {
            sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        paused = false;
        uiHandler.postDelayed(compassRunnable, 20);
        AppConfig.refreshPromotions(this);
        if (AppConfig.hasPendingPromotion()) {
            AppConfig.showPendingPromotion(this);
        }
        // invalidateOptionsMenu exists only from Honeycomb on, so the call is guarded by this
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }

        resumed = true;
        adHandler.post(adRunnable);
        MobclickAgent.onResume(this);
        if (AppConfig.isAdsDisabled(this)) {
            if (adLayout != null)
                adLayout.setVisibility(View.GONE);
        }
        if (hasNavigationBar()) {
            // Below KitKat only plain visibility is set. KitKat and later get sticky immersive
            // mode, which hides both the status bar and the navigation bar until the user swipes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            if (modeWheel.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) modeWheel.getLayoutParams();
                float density = getResources().getDisplayMetrics().density;
                // 13 dp converted to pixels and rounded. Example: density 2.0 gives 26.5, which
                // truncates to 26 px. This top margin applies only when the wheel sits in a
                // FrameLayout.
                int addHeight = (int) (13 * density + 0.5f);
                params.topMargin = addHeight;
                modeWheel.setLayoutParams(params);
            }
        }
    }


    public static MainActivity getInstance(){
        return instance;
    }

    /**
     * Delegates entirely to AppConfig.onBackPressed. super.onBackPressed is not called here.
     */
    @Override
    public void onBackPressed() {
        AppConfig.onBackPressed(this);
    }

    //Surface
    private void initSurface() {
        // A transparent surface drawn above the window, registered with this activity as its
        // callback so the surface* methods reattach the legacy camera preview.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setBackgroundColor(PixelFormat.TRANSPARENT);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }


    /**
     * On connection it keeps the service reference. When the "is_service_running" preference is
     * true, it moves the wheel to the service's state: "sos" maps to item 10, and any other value
     * is parsed as the index. It then points an existing legacy camera's preview at surfaceHolder;
     * IO and runtime failures are only logged.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MainService.LocalBinder) binder).service;
            if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("is_service_running", false)) {
                if (service.state.equals("sos"))
                    modeWheel.setCurrentItem(10);
                else
                    modeWheel.setCurrentItem(Integer.parseInt(service.state));
            }

            try {
                if (MainService.camera != null) {
                    MainService.camera.stopPreview();
                    MainService.camera.setPreviewDisplay(surfaceHolder);
                    MainService.camera.startPreview();
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Releases the service and unbinds only when a connection exists, because unbinding a
     * connection that never connected throws. It then clears the reference and stops the service
     * whether or not it was bound.
     */
    public final void stopFlashService() {
        if (service != null) service.release();
        /**防止serviceConnection没来得及连接就要退出应用，这样的话退出应用抛出异常*/
        if (service != null) unbindService(serviceConnection);
        service = null;
        stopService(new Intent(this, MainService.class));
    }


    //Sensor
    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[0] is the azimuth in degrees. Negating it makes the compass turn against the
            // heading. Example: 90 gives -90, and (-90 + 720) % 360 = 270.
            float direction = sensorEvent.values[0] * -1.0f;
            targetAngle = (direction + 720) % 360;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };



    /**
     * Marks the light as on and applies the lit look: banner hidden, open background, lit compass,
     * switch state false with the "on" knob, and "status" = true written asynchronously with
     * apply. Then it redraws the wheel items.
     */
    public final void turnOn() {
        lightOn = true;
        // The banner stays hidden while lightOn is set.
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
        mainLayout.setBackgroundResource(R.drawable.icon_setting_open);
        compassView.setCompassImage(R.drawable.icon_compass_normal);
        switchButton.setSwitchState(false);
        switchButton.loadBitmaps(R.drawable.icon_off_normal_bg2, R.drawable.icon_on_normal_on);
        tagImage.setImageResource(R.drawable.scroll_bottom_center);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("status",true).apply();
        modeAdapter.notifyDataChangedEvent();
    }

    /**
     * Reverses turnOn. The banner comes back only if it has already loaded and ads are still
     * enabled. The switch state is set to true with the "off" knob, and "status" = false is
     * written.
     */
    public final void turnOff() {
        lightOn = false;
        if (adShown && !AppConfig.isAdsDisabled(this.getApplication())) {
            if (adLayout != null)
                adLayout.setVisibility(View.VISIBLE);
        }

        mainLayout.setBackgroundResource(R.drawable.icon_setting_close);
        compassView.setCompassImage(R.drawable.icon_compass_normal_off);
        switchButton.setSwitchState(true);
        switchButton.loadBitmaps(R.drawable.icon_off_normal_bg2, R.drawable.icon_off_normal_on);
        tagImage.setImageResource(R.drawable.icon_arrow_normal_off);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("status",false).apply();
        modeAdapter.notifyDataChangedEvent();
    }

    /**
     * Sets the first switch look. With no camera or no flash it shows a toast and leaves the
     * layout untouched. On Android N and later it posts a get-state FlashEvent over EventBus
     * instead of reading the camera. Older versions read the flash mode of MainService.camera: a
     * null camera or FLASH_MODE_OFF means off, and any other mode means on. Any exception leaves
     * the views as they are.
     */
    private void initSwitchState() {
        try {
            if (!hasCamera || !hasFlashlight) {
                Toast.makeText(getApplication(), getResources().getString(R.string.no_flashlight_tip), Toast.LENGTH_LONG).show();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                EventBus.getDefault().post(FlashEvent.createGetState());
            } else {
                if (MainService.camera == null) {
                    turnOff();
                } else if (MainService.camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    turnOff();
                } else {
                    turnOn();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets paused, unregisters the sensor listener and stops the promotion loop. The next compass
     * tick sees paused and does not re-post itself.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (orientationSensor != null) {
            sensorManager.unregisterListener(orientationListener);
        }
        resumed = false;
        adHandler.removeCallbacks(adRunnable);
        MobclickAgent.onPause(this);
    }

    /**
     * Subscribed with EventBus's default thread mode. A "close" state finishes the activity, "on"
     * calls turnOn, and isOff calls turnOff; any other state is ignored. A null event returns at
     * once.
     */
    @Subscribe
    public void onEventMainThread(FlashEvent event) {
        if (event == null)
            return;
        String eventState = event.state;
        if (TextUtils.equals("close", event.state))
            finish();
        else if (eventState.equals("on"))
            turnOn();
        else if (event.isOff())
            turnOff();
    }

    /**
     * stopFlashService is wrapped so that a failing release or unbind does not skip the rest of
     * the cleanup. The sound pool, vibrator and EventBus registration are released before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        AppConfig.release();
        try {
            stopFlashService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance=null;
        vibrator.cancel();
        soundPool.release();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        counter=0;

        super.onDestroy();
    }


    /**
     * Each surface callback acts only on the legacy camera path and only when MainService.camera
     * exists. The preview is stopped before the holder is set again, then restarted.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (CameraSupport.usesLegacyCamera()) {
            try {
                if (MainService.camera != null) {
                    MainService.camera.stopPreview();
                    MainService.camera.setPreviewDisplay(surfaceHolder);
                    MainService.camera.startPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (CameraSupport.usesLegacyCamera()) {
            try {
                if (MainService.camera != null) {
                    MainService.camera.stopPreview();
                    MainService.camera.setPreviewDisplay(surfaceHolder);
                    MainService.camera.startPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the preview because the surface it drew into is going away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (CameraSupport.usesLegacyCamera()) {
            if (MainService.camera != null) {
                MainService.camera.stopPreview();
            }
        }
    }

    // Advice download ToolAppList.xml callback
    @Override
    public final void onAppListLoaded(ArrayList<AppItem> appList) {
        AppConfig.setAppList(appList);
        AppConfig.applyAppList(MainActivity.this);
    }

    /**
     * Starts from the framework boolean resource config_showNavigationBar, or false if that
     * resource id is not found. The system property qemu.hw.mainkeys then overrides it, read
     * through reflection: "1" means no bar and "0" means a bar. Any reflection failure keeps the
     * resource value.
     */
    private boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }
}
