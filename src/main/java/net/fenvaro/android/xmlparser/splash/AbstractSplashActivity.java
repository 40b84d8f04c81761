/*
 * Shows a splash screen with a privacy consent checkbox and a start button, then hands over to the
 * app's launch target. A subclass supplies SplashParams. Mode 0 gives a full-screen layout whose
 * images fade in; any other mode gives a centered, wrap-content window. Both modes call
 * AppConfig.loadSplash with this activity as its SplashStateListener, and onResult stores whether
 * privacy was agreed. Without agreement, or after the first launch, the app starts directly.
 * Otherwise the start button, enabled only while the box is checked, starts the app and clears the
 * first-launch flag.
 */
package net.fenvaro.android.xmlparser.splash;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.dialog.SplashStateListener;
import net.fenvaro.promotionsdk.R;

public abstract class AbstractSplashActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SplashStateListener {

    private SplashParams params;
    private int splashMode;
    /**
     * This is set only in onResult and stays false until that callback arrives.
     */
    private boolean privacyAccepted;
    private Button startButton;
    private TextView privacyPolicyText;
    private TextView privacyText;
    private LinearLayout dialogContentLayout;
    private RelativeLayout fullContentLayout;
    private LinearLayout privacyLayout;
    private AppCompatCheckBox privacyCheckBox;
    private ImageView appNameImage;
    private ImageView topImage;

    /**
     * Holds two state rows for the checkbox tint, filled in onCreate in the same order as the two
     * colors.
     */
    private int[][] checkBoxStates = new int[2][];

    protected abstract SplashParams createParams();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        params = createParams();
        splashMode = params.mode;
        // The full-screen theme must be set before super.onCreate builds the window. Other modes
        // size the window to its content and center it.
        if (splashMode == 0) {
            setTheme(R.style.system_splash);
        } else {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }
        super.onCreate(savedInstanceState);
        setContentView(splashMode == 0 ? R.layout.layout_splash_fullscreen : R.layout.layout_splash_dialog);
        // 全屏
        if (splashMode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                View decorView = window.getDecorView();
                // These flags let the layout extend behind the navigation bar.
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setNavigationBarColor to take
                // effect.
                int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(systemUiVisibility);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(0x4D212121);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Before Lollipop the bar color cannot be set, so the bar is made translucent
                // instead.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        appNameImage = findViewById(R.id.iv_app_name);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        privacyText = findViewById(R.id.tv_privacy);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        startButton = findViewById(R.id.btn_start);
        appNameImage.setVisibility(params.showAppName ? View.VISIBLE : View.GONE);
        appNameImage.setImageResource(params.appNameRes);
        startButton.setBackgroundResource(params.buttonBackgroundRes);
        startButton.setTextColor(params.buttonTextColor);
        privacyText.setTextColor(params.privacyTextColor);
        // A value of -1 selects the default color resource.
        privacyPolicyText.setTextColor(params.privacyPolicyTextColor == -1 ? ContextCompat.getColor(this, R.color.splashPrivacyTextColor) : params.privacyPolicyTextColor);
        // ColorStateList uses the first row that matches. An unchecked box gets the first color,
        // and any other enabled box falls to the second row and gets the checked color.
        checkBoxStates[0] = new int[]{-android.R.attr.state_checked};
        checkBoxStates[1] = new int[]{android.R.attr.state_enabled};
        // Custom colors are used only when both are set. If either is -1, both defaults apply,
        // listed unchecked first to match the rows.
        int[] colors = (params.checkedColor == -1 || params.uncheckedColor == -1) ? new int[]{
                ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor),
                ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor)} : new int[]{params.uncheckedColor, params.checkedColor};
        ColorStateList tint = new ColorStateList(checkBoxStates, colors);
        // This syncs the button with the box's starting state, because the listener set below
        // fires only on changes.
        startButton.setEnabled(privacyCheckBox.isChecked());
        CompoundButtonCompat.setButtonTintList(privacyCheckBox, tint);
        if (splashMode == 0) {
            fullContentLayout = findViewById(R.id.rl_content_layout);
            topImage = findViewById(R.id.iv_splash_top);
            privacyLayout = findViewById(R.id.ll_privacy);
            fullContentLayout.setBackgroundResource(params.backgroundRes);
            topImage.setVisibility(params.showTopImage ? View.VISIBLE : View.GONE);
            topImage.setBackgroundResource(params.topImageRes);
            // One animation runs on both images, so they fade in together over 2500 ms, and its
            // listener drives the consent flow.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(2500);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The button and privacy row stay hidden during the fade, and loadSplash
                    // starts alongside it.
                    startButton.setVisibility(View.INVISIBLE);
                    privacyLayout.setVisibility(View.INVISIBLE);
                    AppConfig.loadSplash(AbstractSplashActivity.this, AbstractSplashActivity.this);
                }

                @Override
                public void onAnimationEnd(Animation fadeIn) {
                    // If onResult has not arrived by the end of the fade, privacyAccepted is still
                    // false and the app starts. The visibility checks let the reveal run only
                    // while both views are still hidden.
                    if (!privacyAccepted || !AppConfig.isFirstLaunch(AbstractSplashActivity.this)) {
                        AppConfig.startApp(AbstractSplashActivity.this, params.launchTarget);
                    } else if (startButton.getVisibility() != View.VISIBLE && privacyLayout.getVisibility() != View.VISIBLE) {
                        if (startButton.getVisibility() != View.VISIBLE && privacyLayout.getVisibility() != View.VISIBLE
                                && AppConfig.isFirstLaunch(AbstractSplashActivity.this)) {
                            startButton.setVisibility(View.VISIBLE);
                            privacyLayout.setVisibility(View.VISIBLE);
                            // The same animation object on both views moves them in step.
                            Animation animation = AnimationUtils.loadAnimation(AbstractSplashActivity.this, R.anim.anim_translate);
                            startButton.startAnimation(animation);
                            privacyLayout.startAnimation(animation);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topImage.startAnimation(alphaAnimation);
            appNameImage.startAnimation(alphaAnimation);
        } else {
            dialogContentLayout = findViewById(R.id.ll_content_layout);
            dialogContentLayout.setBackgroundResource(params.backgroundRes);
            // The dialog content stays hidden until onResult either shows it or starts the app.
            dialogContentLayout.setVisibility(View.GONE);
            AppConfig.loadSplash(this, this);
        }
        privacyText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResult(boolean isPrivacyAgreed) {
        privacyAccepted = isPrivacyAgreed;
        // In dialog mode the answer does what the fade's end does in full-screen mode.
        if (splashMode != 0) {
            if (!privacyAccepted || !AppConfig.isFirstLaunch(this)) {
                AppConfig.startApp(this, params.launchTarget);
            } else {
                dialogContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The start button follows the checkbox exactly.
        startButton.setEnabled(isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_privacy) {
            // Tapping the label toggles the box, which in turn fires onCheckedChanged and updates
            // the button.
            privacyCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            try {
                // Opens the policy screen with its address in the privacy_url extra. If starting
                // it throws, the exception is printed and the splash stays.
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("privacy_url", "http://privacy-policy.example/protocol/privacy.txt");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_start) {
            // Clearing the first-launch flag sends later launches down the direct start path in
            // the fade's end and in onResult.
            AppConfig.startApp(this, params.launchTarget);
            AppConfig.setFirstLaunch(this, false);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does nothing except on a first launch with agreement. In
        // that case finishAffinity closes this activity and those below it in the task with the
        // same affinity.
        if (AppConfig.isFirstLaunch(this) && privacyAccepted) {
            androidx.core.app.ActivityCompat.finishAffinity(this);
        }
    }
}
