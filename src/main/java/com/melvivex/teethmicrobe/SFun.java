package com.melvivex.teethmicrobe;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Stored values of the app (SharedPreferences), and the schedule of the timed wazz ad.
 */
public class SFun {
	// the timed wazz ad shows at most once a day
	private static final long WAZZ_AD_PERIOD = 24 * 60 * 60 * 1000L;

	private SharedPreferences prefs;

	public SFun(Context context){
		prefs = context.getSharedPreferences("sfun", Context.MODE_PRIVATE);
	}

	public void setVar(String key, String value){
		prefs.edit().putString(key, value).apply();
	}

	// "" when nothing is stored under key
	public String getVar(String key){
		return prefs.getString(key, "");
	}

	/*
	 * Is the timed wazz ad due (never shown, or shown a day or more ago)? Then its polling starts,
	 * replacing a poll that an earlier start left running.
	 */
	public boolean checkWazzAdShow(){
		String showTime = getVar("wazzad_showtime");
		if (showTime.equals("") || Calendar.getInstance().getTimeInMillis() - Long.parseLong(showTime) >= WAZZ_AD_PERIOD){
			MainActivity.WazzWaitHdl.removeCallbacks(MainActivity.WazzWaitRun);
			MainActivity.WazzWaitHdl.post(MainActivity.WazzWaitRun);
			return true;
		}
		return false;
	}
}
