package com.example.administrator.flashlight2;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Description 「桌面小插件点击开关闪光灯」: started by the widget tap. A running MainService is
 * toggled through the FlashEvent "W"; otherwise MainService is started in the saved wheel mode.
 */
public class WidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("is_service_running", false)) {
            EventBus.getDefault().post(new FlashEvent("W"));
        } else {
            Intent serviceIntent = new Intent(this, MainService.class);
            serviceIntent.putExtra("result", String.valueOf(preferences.getInt("currentIndex", 0)));
            startService(serviceIntent);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

}
