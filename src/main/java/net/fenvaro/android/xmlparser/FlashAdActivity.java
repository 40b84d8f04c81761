/*
 * Shows a full-screen promotional image taken from AppConfig, scaled to the screen width, with a
 * skip button that counts down from 8 and closes the screen when it reaches zero. onCreate wires
 * everything together: a background thread ticks the shared countdown field once a second and
 * posts message 1 to countdownHandler, which rewrites the skip label on the main thread. Tapping
 * the image opens the store page for AppConfig.appPackageName and finishes the activity; with no
 * bitmap the activity finishes at once.
 */
package net.fenvaro.android.xmlparser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenvaro.promotionsdk.R;

@SuppressLint("NewApi")
public class FlashAdActivity extends Activity {

    String appPackage;
    Bitmap adBitmap;
    TextView skipButton;
    /**
     * Seconds left before the screen closes itself; the countdown thread writes it and the handler
     * reads it when it updates the label.
     */
    int countdown = 8;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch skipButton; only messages with what == 1 are acted on.
     */
    Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateSkipText(countdown);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.flash_layout);
        appPackage = AppConfig.appPackageName;
        adBitmap = AppConfig.flashAdBitmap;

        if (adBitmap != null) {
            ImageView imgView = findViewById(R.id.adview_img);
            // Scale the ad image relative to a 720px wide screen
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Factor relative to a 720-pixel-wide layout; for example, a 1080-pixel-wide screen
            // gives 1.5, turning a 720x1280 image into 1080x1920.
            final float scale = dm.widthPixels / 720f;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            adBitmap = Bitmap.createBitmap(adBitmap, 0, 0, adBitmap.getWidth(), adBitmap.getHeight(), matrix, true);

            imgView.setImageBitmap(adBitmap);
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String marketUrl = "market://details?id=" + appPackage;
                    try {
                        // The first attempt targets the Play Store app directly and adds a
                        // referrer. getLaunchIntentForPackage returns null when that package has
                        // no launch intent, and the resulting exception drops to the plain market
                        // URI below.
                        Uri uri = Uri.parse(marketUrl + "&referrer=utm_source%3Dflash_promotion%26utm_medium%3Dflash_ad");
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending")
                                .setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);

                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Uri uri = Uri.parse(marketUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(intent);
                        } catch (Exception e1) {

                        }
                    }
                    // Runs whether either attempt succeeded or both failed silently.
                    finish();

                }
            });

            skipButton = findViewById(R.id.skip);
            skipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, R.anim.flashanimation);
                }
            });
            // Shows the starting value of 8 before the first tick.
            updateSkipText(countdown);

            Thread countdownThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (countdown != 0) {
                        try {
                            Thread.sleep(1000);
                            countdown--;
                            // The label is not updated for 0; the loop ends and the screen closes
                            // instead. Starting from 8, this gives eight one-second ticks, about 8
                            // seconds in total.
                            if (countdown != 0) {
                                countdownHandler.sendEmptyMessage(1);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // This thread keeps running after an early skip and still calls finish when
                    // the count reaches zero.
                    finish();
                    overridePendingTransition(0, R.anim.flashanimation);
                }
            });
            countdownThread.start();
        } else {
            finish();
        }
    }

    public void updateSkipText(int time) {
        skipButton.setText("Skip Ad " + time);
    }

    /**
     * Left empty so the back key does not dismiss the ad; the screen closes only through skip, an
     * image tap or the countdown.
     */
    public void onBackPressed() {
        return;
    }
}
