package com.unity3d.ads.android;

/*
 * Stand-in for the listener of the Unity Ads 1.x SDK, which no registry serves.
 */
public interface IUnityAdsListener {
	public void onHide();
	public void onShow();
	public void onVideoStarted();
	public void onVideoCompleted(String itemKey, boolean skipped);
	public void onFetchCompleted();
	public void onFetchFailed();
}
