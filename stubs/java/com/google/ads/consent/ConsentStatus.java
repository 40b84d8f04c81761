// Stand-in for the Google consent SDK (ConsentStatus), written from this project's callers.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
