package com.melvivex.teethmicrobe;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The admob interstitial: loaded at once, shown on request when it is loaded, then loaded again.
 */
public class GAdv {
	private InterstitialAd interstitial;

	public GAdv(Activity activity){
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(activity.getString(R.string.admob_id));
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/*
	 * show the ad after delay ms, if it is loaded
	 */
	public void showAD(int delay){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (interstitial.isLoaded()){
					interstitial.show();
					interstitial.loadAd(new AdRequest.Builder().build());
				}
			}
		}, delay);
	}
}
