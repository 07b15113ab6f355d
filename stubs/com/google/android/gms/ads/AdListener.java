/*
 * Stand-in for Google Mobile Ads' AdListener (the ad service is not rebuilt here). The stand-in
 * never loads an ad, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is declared; the real class also has onAdFailedToLoad, onAdOpened and
 * onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
