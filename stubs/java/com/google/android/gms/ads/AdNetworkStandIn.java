// Stand-in control for the Google Mobile Ads stand-in; not part of the real SDK.
// Written from this project's callers and tests.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Test control for the ad stand-ins. Loads for the ad unit ids named here answer "no fill".
 */
public final class AdNetworkStandIn {

    private static final Set<String> noFillUnitIds = new HashSet<>();

    private AdNetworkStandIn() {}

    /**
     * From now on, loads for these ad unit ids answer no fill. With no arguments the set is
     * cleared, so every load fills again.
     */
    public static synchronized void answerNoFill(String... adUnitIds) {
        if (adUnitIds.length == 0) {
            noFillUnitIds.clear();
        } else {
            noFillUnitIds.addAll(Arrays.asList(adUnitIds));
        }
    }

    /**
     * Answers a load of the stand-in ads (also in the reward and appopen packages) on the main
     * thread after the call returns: true for a blank ad, false for no fill.
     */
    public static synchronized void answerLoad(String adUnitId, final Consumer<Boolean> answer) {
        final boolean filled = !noFillUnitIds.contains(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.accept(filled);
            }
        });
    }
}
