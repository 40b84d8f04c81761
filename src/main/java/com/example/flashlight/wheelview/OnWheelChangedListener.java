package com.example.flashlight.wheelview;

/**
 * Called by AbstractWheel each time its current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel);

}
