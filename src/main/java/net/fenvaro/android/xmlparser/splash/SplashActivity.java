/*
 * Initializes AppConfig, shows a splash layout and requests an ad through AppConfig.loadAd, then
 * closes itself. It finishes when the ad is closed, or 2500 ms after the load result if no ad
 * loaded or isFirstLaunch is false. A loaded ad on a first launch leaves closing to onAdClosed.
 */
package net.fenvaro.android.xmlparser.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import net.fenvaro.android.xmlparser.AppConfig;
import net.fenvaro.android.xmlparser.dialog.AdCallback;
import net.fenvaro.promotionsdk.R;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.init(this);
        setContentView(R.layout.activity_splash);
        AppConfig.loadAd(this, 0, false, true, true, true, false, false, new AdCallback() {
            @Override
            public void onAdLoaded(boolean loaded) {
                boolean canJump = AppConfig.isFirstLaunch(SplashActivity.this);
                if (!loaded || !canJump) {
                    // Handler() binds to the looper of the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                            }
                        }
                    }, 2500);
                }
            }

            @Override
            public void onAdClosed() {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the window transition as this activity is left.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
