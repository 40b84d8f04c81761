/*
 * Holds the notification id that SettingActivity cancels when notifications are turned off, plus
 * single-permission arrays for phone state and incoming SMS.
 */
package com.example.administrator.flashlight2;

import android.Manifest;

/**
 * Description 「闪光灯相关常量」
 *
 */
public final class NotificationConstants {

    // 通知栏
    public static int notificationId = 12;

    public static final String[] readPhoneStatePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] receiveSmsPermissions = {
            Manifest.permission.RECEIVE_SMS
    };

}
