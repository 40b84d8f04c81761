/*
 * Fills in the shared launch screen's two hooks: MainActivity as the next screen, and the camera
 * permission as the only entry of its permission list.
 */
package com.example.administrator.flashlight2;

import android.Manifest;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

/**
 * The launcher screen: privacy step or countdown, then MainActivity.
 */
public class LaunchActivity extends AbstractLaunchActivity {

    @Override
    protected Class getNextActivity() {
        return MainActivity.class;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

}
