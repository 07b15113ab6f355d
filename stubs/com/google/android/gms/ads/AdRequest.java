/*
 * Stand-in for Google Mobile Ads' AdRequest (the ad service is not rebuilt here). It carries
 * nothing: no ad is ever served for it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * This Builder offers only build(), where the real one also has addKeyword and other setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
