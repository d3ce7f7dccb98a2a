package com.google.android.gms.ads;

import android.content.Context;

/*
 * Stand-in for the AdMob interstitial, which no registry serves. It reaches no ad network: no ad
 * is ever loaded and show() shows nothing.
 */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
