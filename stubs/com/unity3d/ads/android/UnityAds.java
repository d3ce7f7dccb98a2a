package com.unity3d.ads.android;

import android.app.Activity;

/*
 * Stand-in for the Unity Ads 1.x SDK, which no registry serves. It reaches no ad network: no video
 * is ever ready, show() shows nothing and the listener is never called.
 */
public class UnityAds {
	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
	}

	public static void setListener(IUnityAdsListener listener) {
	}

	public static void setTestMode(boolean testMode) {
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return false;
	}

	public static boolean setZone(String zoneId) {
		return false;
	}

	public static boolean show() {
		return false;
	}
}
