/*
 * Stand-in for Google Mobile Ads' banner view (the ad service is not rebuilt here). loadAd loads
 * nothing: the view stays empty, at the visibility its layout gives, and its listener hears nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View, whereas the real banner view is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
