// Stand-in for the Google consent SDK (ConsentInformation), written from this project's callers.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the user's consent status in shared preferences. An update request is answered on the main
 * thread after the call returns, with the stored status.
 */
public final class ConsentInformation {

    private static final String PREFS_NAME = "consent_stand_in";
    private static final String KEY_CONSENT_STATUS = "consent_status";

    private static ConsentInformation instance;
    /** Where the device is, for the stand-in. Outside the EEA unless a test says otherwise. */
    private static boolean locatedInEea = false;

    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private Context context;

    private ConsentInformation() {}

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        // The latest application context is kept, so a test's fresh application sees its own
        // preferences.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Test control: whether the stand-in places the device in the EEA. */
    public static void setLocatedInEea(boolean inEea) {
        locatedInEea = inEea;
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public void addTestDevice(String deviceId) {
        // The stand-in answers every device the same way.
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    /**
     * Whether the request location is in the EEA or unknown. A debug geography other than
     * DISABLED overrides the location.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        if (debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA) {
            return true;
        }
        if (debugGeography == DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA) {
            return false;
        }
        return locatedInEea;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        getPreferences().edit().putString(KEY_CONSENT_STATUS, consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        String name = getPreferences().getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.name());
        return ConsentStatus.valueOf(name);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
