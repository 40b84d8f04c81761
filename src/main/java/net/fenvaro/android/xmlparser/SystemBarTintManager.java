/*
 * Adds a hidden full-width view, as tall as the platform's status_bar_height dimension, to the top
 * of the window's decor view, but only when the window already has the translucent status flag.
 * setStatusBarTintEnabled then shows or hides that view. The flag is read once, in the
 * constructor, so it must be set before this object is made.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Puts a tint view of the status bar's height at the top of a window whose status bar is
 * translucent.
 */
public final class SystemBarTintManager {

    public final boolean statusBarAvailable;
    public View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        // Decided once here; when the flag is absent, statusBarTintView stays null for the
        // object's whole life.
        statusBarAvailable = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (statusBarAvailable) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            // An unknown dimension gives id 0 and so a view of height 0.
            int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            // Hidden until setStatusBarTintEnabled(true) is called.
            statusBarTintView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // Guards against the null view left when the window was not translucent.
        if (statusBarAvailable) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}
