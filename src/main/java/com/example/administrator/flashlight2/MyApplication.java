/*
 * Registers a SmallWidgetProvider at runtime for the "update_small_widget" broadcast that
 * MainService sends, so the widget follows the light while the process lives. It is unregistered
 * in onTerminate, and the application reports an empty publisher-id list.
 */
package com.example.administrator.flashlight2;

import android.content.IntentFilter;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class MyApplication extends AbstractApplication {
    SmallWidgetProvider widget;

    @Override
    public final String[] getPublisherIds() {
        return new String[0];
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (widget == null) {
            widget = new SmallWidgetProvider();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update_small_widget");
            registerReceiver(widget, intentFilter);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (widget != null) {
            unregisterReceiver(widget);
        }
    }

}
