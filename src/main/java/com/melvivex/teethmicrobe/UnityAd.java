/*
 * Wraps Unity Ads rewarded video for the host activity. The constructor starts the SDK with a
 * string-resource id, and show asks the user to confirm in a dialog, then plays the
 * rewardedVideoZone if an ad can be shown. onVideoCompleted records whether the video was skipped,
 * and onHide, when the ad closes, calls onOpenChoose only if the last completion report was not
 * skipped. onResume rebinds the SDK and its listener to the activity.
 */
package com.melvivex.teethmicrobe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAd implements IUnityAdsListener {

	private Context context;

	/**
	 * Starts true, so closing an ad with no completion report grants nothing; only an unskipped
	 * completion clears it.
	 */
	private boolean skipVideo = true;
	
	public interface UnityAdCallback {
        public void onOpenChoose();
	}
	
	private UnityAdCallback callback = null;
	public void setCallback(UnityAdCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public UnityAd(Context cxt){
		context = cxt;
		UnityAds.init((Activity) context, context.getResources().getString(R.string.unity_id), this);
        UnityAds.setListener(this);
	}
	
	public void setDebug(boolean val){
		UnityAds.setTestMode(val);
	}
	
	public void onResume(){
		UnityAds.changeActivity((Activity) context);
		UnityAds.setListener(this);
	}
	
	
	
	public void show(){        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.video));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    // When no ad can be shown, the user gets a toast and nothing plays.
                    if (UnityAds.canShow()) {
                    	UnityAds.setZone("rewardedVideoZone");
                    	UnityAds.show();
                    	
                    } else {
                        Toast.makeText(context, context.getString(R.string.notdownload), Toast.LENGTH_SHORT).show();
                    } 
               }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
               }
        });  
          
        AlertDialog alert = builder.create();
        alert.show();
        // The buttons exist only once the dialog is shown, so styling has to follow alert.show(),
        // and each is null-checked.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (negativeButton!=null){
        	negativeButton.setBackgroundColor(Color.parseColor("#ff796a"));
        	negativeButton.setTextColor(Color.parseColor("#ffffff"));
        	negativeButton.setTypeface(null, Typeface.BOLD);
        	negativeButton.setTextSize(15);
        }
        if (positiveButton!=null){
        	positiveButton.setBackgroundColor(Color.parseColor("#95dc72"));
        	positiveButton.setTextColor(Color.parseColor("#ffffff"));
        	positiveButton.setTypeface(null, Typeface.BOLD);
        	positiveButton.setTextSize(15);
        }
	}


	@Override
	public void onHide() {
		if (!skipVideo){
			// setCallback must have been called before an ad closes after an unskipped video,
			// because callback starts null.
			callback.onOpenChoose();
		}
		// the next ad grants only after its own completion report
		skipVideo = true;
	}

	@Override
	public void onShow() {
		
		
	}

	@Override
	public void onVideoStarted() {
		
		
	}

	@Override
	public void onVideoCompleted(String itemKey, boolean skipped) {
		if (skipped) {
			Log.d("skipped", "Video was skipped!");
			skipVideo = true;
		} else {
			Log.d("skipped", "Video not skipped!");
			skipVideo = false;
		}
	}

	@Override
	public void onFetchCompleted() {
		
		
	}

	@Override
	public void onFetchFailed() {
		
		
	}
	

}
