package net.fenvaro.android.xmlparser;

/**
 * Told when the user has earned the reward of a rewarded video.
 */
public interface OnRewardedListener {
    void onRewarded();
}
