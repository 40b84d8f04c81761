package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;

/**
 * One promoted app from the promotion server's app list. The bitmaps are null until downloaded.
 */
public final class AppItem {

    public String name;
    public String packageName;
    public String iconUrl;
    public String flashUrl;
    public Bitmap icon;
    public Bitmap flashBitmap;
}
