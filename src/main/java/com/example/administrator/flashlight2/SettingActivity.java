/*
 * Builds the settings screen: it styles the system bars, reads the notification preference into
 * notifyOn, wires click handlers, and shows or hides the ad and hot-app rows from AppConfig
 * checks. Each notification toggle keeps the field, the checkbox and icon, and the "is_on_notify"
 * preference in step. Turning it on posts a FlashEvent, while turning it off cancels the
 * notification directly. The gift switch view built in onCreate is handed to the gift menu item
 * later and has its animators and executor released in onDestroy.
 */
package com.example.administrator.flashlight2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import fenvaro.app.tools.flashlight.R;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.OnRewardedListener;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.SystemBarTintManager;
import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.check.AppChecker;
import net.fenvaro.android.xmlparser.view.GiftSwitchView;

import org.greenrobot.eventbus.EventBus;

/**
 * Description 「设置界面」
 */

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {


    SharedPreferences preferences;
    LinearLayout notifyMenuLayout;
    CheckBox notifyCheckBox;
    ImageView notifyIcon;

    private Toolbar toolbar;
    private boolean notifyOn;

    private RewardedVideoAd rewardedVideoAd;
    // 广告布局
    LinearLayout videoAdMenuLayout;
    View adView;
    private boolean isVideoAdLoading = false;
    private boolean isVideoAdEnabled = true;
    private TextView hotNumText;
    GiftSwitchView giftSwitchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // On API 28 and up, lets the window extend into the display cutout along its short edges.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // On API 19 and up the status bar becomes translucent and its tint view transparent, so
        // the layout draws behind it; the navigation bar color is set only from API 21, where that
        // method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
            SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            if (systemBarTintManager.statusBarAvailable) {
                systemBarTintManager.statusBarTintView.setBackgroundResource(android.R.color.transparent);
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor("#2e2f30"));
            }
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so notifications count as enabled until the user turns them off;
        // onClick writes the same key.
        notifyOn = preferences.getBoolean("is_on_notify", true);
        toolbar = findViewById(R.id.tl_setting_);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        notifyMenuLayout = findViewById(R.id.notify_menu_layout);
        notifyCheckBox = findViewById(R.id.notify_checkbox);
        notifyIcon = findViewById(R.id.iv_notify);
        // Checkbox and icon take the stored value before listeners are attached, so the first
        // click flips from the persisted state.
        notifyCheckBox.setChecked(notifyOn);
        notifyMenuLayout.setOnClickListener(this);
        // The row and the checkbox share one case in onClick; the checkbox's own toggle is then
        // matched by setChecked(notifyOn).
        notifyCheckBox.setOnClickListener(this);

        videoAdMenuLayout = findViewById(R.id.video_ad_menu_layout);
        adView = findViewById(R.id.ad_view);
        notifyIcon.setImageResource(notifyOn ? R.drawable.notify_open_setting : R.drawable.notify_close_setting);
        videoAdMenuLayout.setOnClickListener(this);


        findViewById(R.id.tv_privacy_p_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, PrivacyActivity.class));
            }
        });

        // The hot-app row is hidden only when AppChecker.check fails and the gift list is empty;
        // in every other case it stays visible and opens GiftActivity.
        if (!AppChecker.check(this) && AppConfig.isGiftListEmpty()){
            findViewById(R.id.ll_hot_app_p_s).setVisibility(View.GONE);
        }
        hotNumText = findViewById(R.id.tv_hot_num_fk);

        findViewById(R.id.ll_hot_app_p_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, GiftActivity.class));
            }
        });

        // Must run after videoAdMenuLayout and adView are looked up, since it sets their
        // visibility.
        updateAdVisibility();

        // The layout is inflated with no parent just to obtain the GiftSwitchView;
        // onPrepareOptionsMenu passes it to AppConfig.setupGiftMenuItem when the gift item is
        // shown.
        View view = LayoutInflater.from(SettingActivity.this).inflate(net.fenvaro.promotionsdk.R.layout.layout_toolbar_gift_item, null);
        giftSwitchView = view.findViewById(net.fenvaro.promotionsdk.R.id.iv_gift_cover);
    }

    /**
     * 该方法用于控制广告是否显示
     */
    private void updateAdVisibility(){
        // Both ad rows follow AppConfig.isAdRemoved: visible while ads are not removed, gone
        // afterwards; this runs again after a rewarded video completes.
        if(!AppConfig.isAdRemoved(this)){
            videoAdMenuLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
        }else{
            videoAdMenuLayout.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem giftMenuItem = menu.findItem(R.id.ml_menu_gift);
        // The gift item is hidden if the gift menu is disabled or the gift list is empty; only
        // otherwise is it shown and set up with giftSwitchView.
        if (!AppConfig.isGiftMenuEnabled(this) || AppConfig.isGiftListEmpty()) {
            giftMenuItem.setVisible(false);
        } else {
            giftMenuItem.setVisible( true);
            AppConfig.setupGiftMenuItem(SettingActivity.this,giftMenuItem, giftSwitchView);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled in onCreate; it backs out of the screen but
        // still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_menu_layout:
            case R.id.notify_checkbox:
                // Example: stored value true, so notifyOn starts true; a tap sets it false,
                // unchecks the box, saves false, shows the closed icon and cancels notification
                // notificationId.
                notifyOn = !notifyOn;
                notifyCheckBox.setChecked(notifyOn);
                preferences.edit().putBoolean("is_on_notify", notifyOn).apply();
                notifyIcon.setImageResource(notifyOn ? R.drawable.notify_open_setting : R.drawable.notify_close_setting);
                if (notifyOn) {
                    // Turning on posts a FlashEvent with state "closeNotify" on the default
                    // EventBus rather than building a notification here.
                    EventBus.getDefault().post(new FlashEvent("closeNotify"));
                } else {
                    NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // getSystemService can return null, in which case cancellation is skipped.
                    if (notificationMgr != null) {
                        notificationMgr.cancel(NotificationConstants.notificationId);
                    }
                }
                break;
            case R.id.video_ad_menu_layout:
                AdManager adManager = AdManager.getInstance();
                // The reward listener re-runs updateAdVisibility, so once AppConfig reports ads
                // removed both ad rows disappear without leaving the screen.
                AppConfig.showRewardedVideo(this, adManager.rewardedVideoAd, null, adManager.getTestDeviceId(this), new OnRewardedListener() {
                    @Override
                    public void onRewarded() {
                        updateAdVisibility();
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        // The hot-app badge is refreshed on every resume: it shows the count from
        // AppConfig.getHotAppCount when above zero and is hidden at zero or below.
        if (hotNumText!=null){
            if (AppConfig.getHotAppCount() > 0) {
                hotNumText.setVisibility(View.VISIBLE);
                hotNumText.setText(String.valueOf(AppConfig.getHotAppCount()));
            } else {
                hotNumText.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();
        if (giftSwitchView != null){
            // 释放礼物切换控件的动画和后台任务
            giftSwitchView.giftItems = null;
            giftSwitchView.enterAnimator.cancel();
            giftSwitchView.exitAnimator.cancel();
            // loadFuture is cancelled with interruption only when present and not already
            // cancelled; shutdownNow then stops the executor's remaining tasks.
            if (giftSwitchView.loadFuture != null && !giftSwitchView.loadFuture.isCancelled()) {
                giftSwitchView.loadFuture.cancel(true);
            }
            giftSwitchView.executorService.shutdownNow();
        }

    }
}
