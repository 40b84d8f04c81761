package net.fenvaro.android.xmlparser.check;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the Play Store, which promotions open, is installed.
 */
public final class AppChecker {

    public static boolean check(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
