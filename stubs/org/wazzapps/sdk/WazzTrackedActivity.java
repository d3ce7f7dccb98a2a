package org.wazzapps.sdk;

/*
 * Stand-in for the Wazzapps SDK's tracked activity, which no registry serves.
 */
public interface WazzTrackedActivity {
	public String getActivityName();
}
