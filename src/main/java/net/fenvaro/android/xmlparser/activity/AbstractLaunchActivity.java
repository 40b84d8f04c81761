/*
 * Runs the launch splash: on a first launch it shows a privacy checkbox and a start button,
 * otherwise it waits a set time and then opens the subclass's next activity. onCreate starts an
 * interstitial load through AdManager and asks AppConfig.checkFirstLaunch for a result. Depending
 * on that result, the listener either reveals the start controls or starts a CountDownTimer. The
 * timer, the start button and showAdAndLaunch all end in launchNextActivity followed by finish(),
 * and they show the interstitial first when AdManager reports it loaded.
 */
package net.fenvaro.android.xmlparser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.ads.AdDismissCallback;
import net.fenvaro.android.xmlparser.ads.AdManager;
import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.dialog.SplashStateListener;
import net.fenvaro.promotionsdk.R;

abstract public class AbstractLaunchActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Passed to AdManager.loadAd in onCreate, so a subclass must set it before super.onCreate runs
     * for the change to count.
     */
    protected boolean showPrivacy = true;

    private CountDownTimer countDownTimer;
    /**
     * Checked before every attempt to show the interstitial; onCreate resets it to false.
     */
    private boolean delayElapsed;
    /**
     * Decides in showAdAndLaunch whether the next activity starts before the ad or waits for the
     * ad's dismissal.
     */
    private boolean permissionsGranted;
    /**
     * Total splash time on the timer path; with the defaults the ad may be shown once 1000 ms have
     * passed, that is at a tick with 1500 ms or less remaining.
     */
    protected long splashDurationMs = 2500;
    protected long adLeadTimeMs = 1000;
    /**
     * onCreate sets this to 4 again before calling loadAd, so a value assigned earlier does not
     * reach the load.
     */
    protected int adType = 4;
    protected RelativeLayout container;
    protected LinearLayout privacyLayout;
    protected AppCompatCheckBox privacyCheckBox;
    protected Button startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        // A launcher tap that only brings an existing task to the front finishes this instance, so
        // the splash does not run again over the running app.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }

        // Only a first launch sets the launcher layout; otherwise no content view is set and the
        // view fields stay null, which is why the listener below tests this flag before touching
        // them.
        final boolean launcherLayout=AppConfig.isFirstLaunch(this);

        if(launcherLayout){
            setContentView(R.layout.activity_launcher);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);

            //Cover notch area
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        String[] permissions = getPermissions();

        // Starts true so devices below API 23 skip the check; only permissions[0] is checked
        // there, so on those versions the array needs at least one entry.
        permissionsGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i <= 0; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }
        }

        delayElapsed = false;
        adType = 4;
        // The interstitial load starts before the layout and timer are set up, so it runs during
        // the whole splash.
        AdManager.getInstance().loadAd(this, adType, showPrivacy);

        if(launcherLayout){
            container = findViewById(R.id.container);
            privacyLayout = findViewById(R.id.ll_privacy);
            privacyCheckBox = findViewById(R.id.cb_privacy);
            TextView privacyTextView = findViewById(R.id.tv_privacy_policy);
            startButton = findViewById(R.id.btn_start);

            privacyLayout.setOnClickListener(this);
            startButton.setOnClickListener(this);
            privacyTextView.setOnClickListener(this);
            privacyCheckBox.setOnCheckedChangeListener(this);

            // The two state sets map to the unchecked and checked colours in the order of the
            // colors array.
            int[][] states = new int[][] {
                    new int[] { - android.R.attr.state_checked },
                    new int[] {  android.R.attr.state_checked }
            };
            int[] colors = new int[] {
                    ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor),
                    ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor)
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            CompoundButtonCompat.setButtonTintList(privacyCheckBox, colorStateList);

            // The start button starts disabled unless the box is already checked; onCheckedChanged
            // keeps the button in step after that.
            startButton.setEnabled(privacyCheckBox.isChecked());
        }

        AppConfig.checkFirstLaunch(this, new SplashStateListener() {
            @Override
            public void onResult(boolean isPrivacyAgreed) {
                // The controls are revealed and animated only when neither is visible yet, so a
                // repeated result does not restart the animation.
                if(isPrivacyAgreed&&launcherLayout){
                    if (privacyLayout.getVisibility() != View.VISIBLE
                            && startButton.getVisibility() != View.VISIBLE) {
                        startButton.setVisibility(View.VISIBLE);
                        privacyLayout.setVisibility(View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(AbstractLaunchActivity.this, R.anim.anim_translate);
                        startButton.startAnimation(animation);
                        privacyLayout.startAnimation(animation);
                    }
                }else{
                    // Ticks every 200 ms over splashDurationMs; e.g. with 2500 and 1000, the first
                    // tick at or under 1500 ms remaining with a loaded interstitial shows it,
                    // otherwise onFinish decides at 2500 ms.
                    countDownTimer = new CountDownTimer(splashDurationMs, 200) {
                        // Set when a tick has already shown the ad, so onFinish does not launch
                        // the next activity a second time.
                        boolean countDownCancelled = false;
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Check if it's time to show the interstitial ad - as configured by our timings
                            if (!delayElapsed && !countDownCancelled
                                    && millisUntilFinished <= splashDurationMs - adLeadTimeMs
                                    && AdManager.getInstance().isInterstitialLoaded()) {
                                countDownTimer.cancel();
                                countDownCancelled = true;
                                showAdAndLaunch();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (countDownCancelled)
                                return;
                            // Is the interstitial ad fully loaded?
                            if (!delayElapsed && AdManager.getInstance().isInterstitialLoaded()) {
                                showAdAndLaunch();
                            } else {
                                launchNextActivity();
                                AbstractLaunchActivity.this.finish();
                            }
                        }
                    };

                    countDownTimer.start();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are set again each time the window regains focus, because the system
        // can clear them while focus is elsewhere.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                            // Hide the nav bar and status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected abstract Class getNextActivity();

    protected abstract String[] getPermissions();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // The first-launch flag is cleared before leaving, so the next start skips the privacy
            // layout and takes the timer path.
            AppConfig.setFirstLaunch(this, false);

            if (!delayElapsed && AdManager.getInstance().isInterstitialLoaded()) {
                showAdAndLaunch();
            } else {
                launchNextActivity();

                AbstractLaunchActivity.this.finish();
            }
        } else if (v.getId() == R.id.ll_privacy) {
            // A tap anywhere on the privacy row toggles the box, which in turn runs
            // onCheckedChanged.
            privacyCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            try {
                // PrivacyActivity receives the policy address in the "privacy_url" extra; a
                // failure to start it is only printed.
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("privacy_url", "http://privacypolicy.example/protocol/privacy.txt");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_privacy) {
            // Enabling and recolouring happen together so the button's text colour matches whether
            // it can be pressed.
            startButton.setEnabled(isChecked);
            startButton.setTextColor(isChecked ?
                    ContextCompat.getColor(this, R.color.splashButtonTextColor)
                    : ContextCompat.getColor(this, R.color.splashButtonDisableTextColor));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from launching the next activity after this one is destroyed;
        // the timer stays null when the start-button path was taken.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    private void showAdAndLaunch() {
        // With permissions granted, the next activity starts immediately and the ad appears over
        // it. Otherwise launching waits for the ad's dismiss callback, or starts at once when no ad
        // is shown.
        if (permissionsGranted) {
            launchNextActivity();
            boolean isAdShow = AdManager.getInstance().showInterstitial(null);
            // AdManager.suppressed records whether an interstitial was actually shown.
            AdManager.getInstance().suppressed = isAdShow;
            AbstractLaunchActivity.this.finish();
        } else {
            boolean isAdShow=AdManager.getInstance().showInterstitial(new AdDismissCallback() {
                @Override
                public void onDismissed() {
                    launchNextActivity();
                    AbstractLaunchActivity.this.finish();
                }
            });
            AdManager.getInstance().suppressed = isAdShow;
            if (!isAdShow) {
                launchNextActivity();
                AbstractLaunchActivity.this.finish();
            }
        }
    }

    /**
     * Starts the subclass's next activity, and overridePendingTransition(0, 0) removes the
     * transition animation; each caller in this class then calls finish().
     */
    protected final void launchNextActivity() {
        startActivity(new Intent(this, getNextActivity()));
        this.overridePendingTransition(0, 0);
    }
}
