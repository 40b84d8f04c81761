package com.example.administrator.flashlight2;

import android.graphics.Color;

import net.fenvaro.android.xmlparser.activity.AbsAdPrefetcherActivity;

/**
 * The app-open ad screen shown when the app returns from the background.
 */
public class AdPrefetcherActivity extends AbsAdPrefetcherActivity {

    @Override
    public long getTimeoutMillis() {
        return 3000;
    }

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#2e2f30");
    }

}
