/*
 * Wraps a state string posted through EventBus; isOn and isOff compare it null-safely with "on"
 * and "off", and createGetState builds a "getState" request.
 */
package com.example.administrator.flashlight2;

import android.text.TextUtils;

/**
 * 闪光灯事件
 */
public final class FlashEvent {

    String state;

    FlashEvent(String state) {
        this.state = state;
    }

    final boolean isOn() {
        return TextUtils.equals(state, "on");
    }

    final boolean isOff() {
        return TextUtils.equals("off", state);
    }

    public static FlashEvent createGetState() {
        return new FlashEvent("getState");
    }


}
