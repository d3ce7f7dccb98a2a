package org.wazzapps.sdk;

import android.app.Activity;

/*
 * Stand-in for the Wazzapps SDK's ad manager, which no registry serves. It reaches no ad network:
 * no ad is ever ready and showAd() shows nothing.
 */
public class WazzAdvertising {
	public WazzAdvertising(Activity activity) {
	}

	public void loadAd(boolean timed) {
	}

	public boolean isAdReady() {
		return false;
	}

	public void showAd() {
	}
}
