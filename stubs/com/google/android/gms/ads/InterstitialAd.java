/*
 * Stand-in for Google Mobile Ads' full-screen ad (the ad service is not rebuilt here). loadAd loads
 * nothing, so its listener hears nothing and show has no ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Needs no ad unit id, unlike the real class, which throws if none was set.
     */
    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
