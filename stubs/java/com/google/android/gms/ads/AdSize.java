// Stand-in for the Google Mobile Ads SDK (AdSize), written from this project's callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp. A full-width size spans the screen.
 */
public final class AdSize {

    private static final int BANNER_HEIGHT_DP = 50;

    public static final AdSize SMART_BANNER = new AdSize(0, BANNER_HEIGHT_DP, true);

    private final int widthDp;
    private final int heightDp;
    private final boolean fullWidth;

    private AdSize(int widthDp, int heightDp, boolean fullWidth) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.fullWidth = fullWidth;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, BANNER_HEIGHT_DP, false);
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (heightDp * density + 0.5f);
    }
}
