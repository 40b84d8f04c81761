// Stand-in for the Google consent SDK (ConsentInfoUpdateListener), written from this project's
// callers.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    /**
     * The consent info could not be updated.
     */
    void onFailedToUpdateConsentInfo(String errorDescription);
}
