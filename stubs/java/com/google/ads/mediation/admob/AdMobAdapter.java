// Stand-in for the Google Mobile Ads SDK (AdMobAdapter), written from this project's callers.
// The callers use it only as the key for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
