/*
 * Keeps a home-screen widget's icon in step with the flashlight state. onUpdate gives each widget
 * instance the off icon and a click that starts WidgetService, while onReceive handles the custom
 * "update_small_widget" broadcast, swapping the icon for "on" or "off" and pushing it to every
 * instance at once. Both paths share one static RemoteViews, created lazily by whichever runs
 * first, and a static AppWidgetManager reference.
 */
package com.example.administrator.flashlight2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import fenvaro.app.tools.flashlight.R;

/**
 * Description 「桌面小插件显示开关状态的广播」
 */

public class SmallWidgetProvider extends AppWidgetProvider {
    private static AppWidgetManager widgetManager;
    private static RemoteViews remoteViews;

    /**
     * 每删除一个窗口小部件的时候执行一次
     * @param context
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 当第一个窗口小部件被创建的时候调用
     * @param context
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // 每次桌面小部件更新时都调用一次
        final int size = appWidgetIds.length;

        // Every id gets the same view state; the PendingIntent uses request code 1 with
        // FLAG_UPDATE_CURRENT, so all instances share one intent that starts WidgetService.
        for (int i = 0; i < size; i++) {
            int appWidgetId = appWidgetIds[i];
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getService(context, 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_widget_view);
            }
            // New or refreshed widgets start with the off icon, whatever the current flash state.
            remoteViews.setImageViewResource(R.id.small_widget_img, R.drawable.icon_widget2);
            remoteViews.setOnClickPendingIntent(R.id.small_widget_img, pendingIntent);
            widgetManager = appWidgetManager;
            widgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        super.onUpdate(context, widgetManager, appWidgetIds);
    }

    /**
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //根据发送的开关状态更新小部件图标
        if (action != null && action.equals("update_small_widget")) {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_widget_view);
            }
            try {
                // Status "on" selects icon_widget and "off" selects icon_widget2; any other value
                // changes nothing. With no status extra, the else-if calls equals on null and the
                // resulting NullPointerException is caught and printed, leaving the icon as it
                // was.
                if (intent.getStringExtra("status") != null && intent.getStringExtra("status").equals("on")) {
                    remoteViews.setImageViewResource(R.id.small_widget_img, R.drawable.icon_widget);
                    ComponentName componentName = new ComponentName(context, SmallWidgetProvider.class);
                    widgetManager = AppWidgetManager.getInstance(context);
                    // Updating by ComponentName applies the view to every instance of this
                    // provider, not just one id.
                    widgetManager.updateAppWidget(componentName, remoteViews);
                } else if (intent.getStringExtra("status").equals("off")) {
                    remoteViews.setImageViewResource(R.id.small_widget_img, R.drawable.icon_widget2);
                    ComponentName componentName = new ComponentName(context, SmallWidgetProvider.class);
                    widgetManager = AppWidgetManager.getInstance(context);
                    widgetManager.updateAppWidget(componentName, remoteViews);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Any other action goes to the base class, which dispatches the standard widget
            // callbacks such as onUpdate.
            super.onReceive(context, intent);
        }
    }
}
