/*
 * Holds one lazily created instance. Each showAd call builds a new ad, loads it and shows it from
 * the load callback.
 */
package com.telvebex.gallery.androidgallery.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Requests a full-screen ad and shows it once it has loaded.
 */
public class InterstitialAdManager
{
	private static InterstitialAdManager instance;

	/**
	 * synchronized, so two threads cannot each create an instance.
	 */
	public static synchronized InterstitialAdManager getInstance()
	{
		if (instance == null)
		{
			instance = new InterstitialAdManager();
		}
		return instance;
	}

	public void showAd(Activity activity)
	{
		// A fresh ad on every call; nothing but its own listener keeps a reference to it.
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				// Shown only once loaded; if loading fails, nothing is shown.
				interstitialAd.show();
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
