/*
 * Drives MainActivity through Robolectric to check the screen flow, the camera, the scan animation
 * and the ad schedule. Each test builds a fresh activity with launch and moves it with click,
 * which performs a click and then advances the main looper's clock so GameState's fade and its
 * onAnimEnd work finish first. Camera tests register camera infos with ShadowCamera and grant the
 * permission before launch, then read CameraView's private camera field by reflection. Timing
 * checks rely on idle, which runs every task that falls due within the given span.
 */
package com.melvivex.teethmicrobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wazzapps.sdk.WazzAdvertising;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	private void launch(){
		// setup() takes the activity through create, start and resume and makes it visible, so
		// work done at start or resume has already run.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void idle(long ms){
		// Delayed posts, such as the Runnable of GAdv.showAD, run only once the idled span reaches
		// their delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private View view(int id){
		return activity.findViewById(id);
	}

	private boolean shows(int id){
		return view(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id){
		view(id).performClick();
		// 400 ms is more than the 300 ms FadeIn of GameState.startAnim, so the new screen and its
		// onAnimEnd work are in place before the next step.
		idle(400);
	}

	// launches with the given number of cameras, the permission granted, and goes to the camera screen
	private void toCamera(int cameras){
		// Ids run from 0 to cameras-1; CameraView.toggleCamera wraps with getNumberOfCameras, so
		// with 2 cameras the ids go 0, 1, 0.
		for (int i = 0; i < cameras; i++){
			ShadowCamera.addCameraInfo(i, new Camera.CameraInfo());
		}
		// Granted before launch, so next opens the camera instead of asking for the permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		launch();
		click(R.id.start);
		// Microbe 2 is chosen here; the scan test expects its dot image, dot2.
		click(R.id.choose2);
		click(R.id.next);
	}

	private Camera camera(){
		// Null while no camera is held, as after CameraView.release.
		return ReflectionHelpers.getField(view(R.id.camera), "camera");
	}

	private int dots(){
		return ((ViewGroup) view(R.id.dot_layout)).getChildCount();
	}

	private int drawableRes(View image){
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchShowsTheMenuFullScreen(){
		launch();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(shows(R.id.menu));
		assertFalse(shows(R.id.choose_layout));
		assertFalse(shows(R.id.play_layout));
	}

	@Test
	public void startShowsTheChooseScreenWithMicrobe3Locked(){
		launch();
		click(R.id.start);
		assertTrue(shows(R.id.choose_layout));
		assertFalse(shows(R.id.menu));
		// Nothing is stored under choose3 at launch, so the locked image shows.
		assertEquals(R.mipmap.ic_choose_3_lock, drawableRes(view(R.id.choose3)));
	}

	@Test
	public void moreOpensTheStoreOrElseTheWebPage(){
		launch();
		click(R.id.more);
		// With activity checks off, any started intent is recorded, so the market URI comes first;
		// once checks are on and only the web intent resolves, the click falls back to the web
		// page.
		assertEquals("market://search?q=pub:ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/search?q=pub:ExampleStudio";
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		click(R.id.more);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void chooseShowsOnlyTheChosenMarkAndNext(){
		launch();
		click(R.id.start);
		click(R.id.choose1);
		assertTrue(shows(R.id.choose1_select));
		assertTrue(shows(R.id.next));
		click(R.id.choose2);
		assertFalse(shows(R.id.choose1_select));
		assertTrue(shows(R.id.choose2_select));
		assertFalse(shows(R.id.choose3_select));
	}

	@Test
	public void microbe3UnlocksOnlyAfterAWatchedVideo(){
		launch();
		click(R.id.start);
		click(R.id.choose3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
		click(R.id.choose3);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(dialog.isShowing());
		assertFalse(shows(R.id.choose3_select));

		UnityAd unityAd = ReflectionHelpers.getField(activity, "unityAd");
		// The listener is called by hand: the second argument is skipped, so a skipped video
		// followed by onHide stores nothing, while an unskipped one stores "1" under choose3 and
		// swaps in the unlocked image.
		unityAd.onVideoCompleted("rewardedVideoZone", true);
		unityAd.onHide();
		assertEquals("", MainActivity.sFun.getVar("choose3"));
		unityAd.onVideoCompleted("rewardedVideoZone", false);
		unityAd.onHide();
		assertEquals("1", MainActivity.sFun.getVar("choose3"));
		assertEquals(R.mipmap.ic_choose_3, drawableRes(view(R.id.choose3)));
		click(R.id.choose3);
		assertTrue(shows(R.id.choose3_select));
		assertTrue(shows(R.id.next));
		// a later ad closed without a completion report grants nothing
		click(R.id.choose1);
		unityAd.onHide();
		assertEquals("", MainActivity.sFun.getVar("choose1"));
	}

	@Test
	public void nextWithThePermissionOpensTheCamera(){
		toCamera(1);
		assertTrue(shows(R.id.play_layout));
		assertFalse(shows(R.id.toggle));
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void nextAsksForThePermissionAndOpensTheCameraOnlyWhenGranted(){
		launch();
		click(R.id.start);
		click(R.id.choose1);
		click(R.id.next);
		String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.CAMERA, permissions[0]);

		// Request code 1; a denial and an empty result array each show a toast, 2 in all, and
		// neither opens a camera.
		activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
		activity.onRequestPermissionsResult(1, permissions, new int[0]);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(camera());

		activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void toggleSwitchesToTheNextCamera(){
		toCamera(2);
		assertTrue(shows(R.id.toggle));
		click(R.id.toggle);
		// Two toggles from id 0 give 1 and then 0 again, and the preview keeps running on the
		// reopened camera.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		click(R.id.toggle);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void aTapOnThePreviewTakesThePhoto(){
		toCamera(1);
		// No idle here: the flash shows and the surface hides at once, and 300 ms later the flash
		// is gone and the photo is set.
		view(R.id.surface).performClick();
		assertTrue(shows(R.id.flash));
		assertFalse(shows(R.id.surface));
		idle(300);
		assertFalse(shows(R.id.flash));
		assertTrue(((ImageView) view(R.id.photo)).getDrawable() != null);
	}

	@Test
	public void scanLeavesDotsOfTheChosenMicrobeThenShowsChange(){
		toCamera(1);
		// frames advance with the test's clock, so the scan can be seen halfway
		ShadowChoreographer.setPaused(true);
		view(R.id.scan).performClick();
		assertFalse(shows(R.id.scan));
		assertTrue(shows(R.id.scanner_line));
		// After 1000 ms the line is partway down: dots exist and use dot2, but change is still
		// hidden; by 6000 ms in all it shows.
		idle(1000);
		assertTrue(dots() > 0);
		assertEquals(R.mipmap.dot2, drawableRes(((ViewGroup) view(R.id.dot_layout)).getChildAt(0)));
		assertFalse(shows(R.id.change));
		idle(5000);
		assertTrue(shows(R.id.change));
		// no more dots once the line has reached the bottom
		int count = dots();
		idle(1000);
		assertEquals(count, dots());
	}

	@Test
	public void changeGoesBackToTheChoiceWithTheDotsCleared(){
		toCamera(1);
		click(R.id.scan);
		// 5000 ms lets the scan reach its end so change can be clicked.
		idle(5000);
		click(R.id.change);
		assertTrue(shows(R.id.choose_layout));
		assertFalse(shows(R.id.play_layout));
		assertFalse(shows(R.id.change));
		idle(1000);
		// The dots are gone a second after the choice screen shows, and a new game starts with
		// scan and the preview visible again.
		assertEquals(0, dots());
		click(R.id.choose1);
		click(R.id.next);
		assertTrue(shows(R.id.scan));
		assertTrue(shows(R.id.surface));
	}

	@Test
	public void backReturnsToTheMenuAndBackOnTheMenuLeaves(){
		launch();
		click(R.id.start);
		click(R.id.back);
		assertTrue(shows(R.id.menu));
		assertFalse(shows(R.id.choose_layout));

		click(R.id.start);
		click(R.id.choose1);
		click(R.id.next);
		click(R.id.scan);
		// Back in the middle of a scan returns to the menu and clears the dots; back on the menu
		// finishes the activity.
		activity.onBackPressed();
		idle(1000);
		assertTrue(shows(R.id.menu));
		assertFalse(shows(R.id.play_layout));
		assertEquals(0, dots());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clicksWaitForTheScreenChange(){
		launch();
		// All three clicks land during the fade that start began: more starts no activity and back
		// does not return to the menu.
		view(R.id.start).performClick();
		view(R.id.more).performClick();
		click(R.id.back);
		assertTrue(shows(R.id.choose_layout));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void everySecondScreenChangeShowsAnAd(){
		launch();
		final int[] shown = {0};
		// The subclass counts showAD calls instead of posting; the count goes 1, 1, 2 over start,
		// back, start, so one ad shows for every two screen changes, beginning with the first.
		activity.adV = new GAdv(activity){
			@Override
			public void showAD(int delay){
				shown[0]++;
			}
		};
		click(R.id.start);
		assertEquals(1, shown[0]);
		click(R.id.back);
		assertEquals(1, shown[0]);
		click(R.id.start);
		assertEquals(2, shown[0]);
	}

	@Test
	public void timedWazzAdIsPolledUntilReadyAndShownOnce(){
		// a second start while the ad is polled for keeps one poll
		launch();
		launch();
		final int[] shown = {0};
		// The static ad manager is swapped after launch, and the poll still uses it: within 500 ms
		// it finds the ad ready, shows it once and stores the time, and 2000 ms more bring no
		// second show.
		MainActivity.wazzAdvertising = new WazzAdvertising(activity){
			@Override
			public boolean isAdReady(){
				return true;
			}

			@Override
			public void showAd(){
				shown[0]++;
			}
		};
		assertEquals(0, shown[0]);
		idle(500);
		assertEquals(1, shown[0]);
		assertFalse(MainActivity.sFun.getVar("wazzad_showtime").equals(""));
		idle(2000);
		assertEquals(1, shown[0]);
	}

	@Test
	public void timedWazzAdWaitsADay(){
		SFun sFun = new SFun(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		// One hour is below WAZZ_AD_PERIOD of 86,400,000 ms, so launch posts no poll and
		// checkWazzAdShow returns false; 25 hours is 90,000,000 ms, at least the period, so it
		// returns true and posts WazzWaitRun.
		sFun.setVar("wazzad_showtime", String.valueOf(now - 60 * 60 * 1000L));
		launch();
		assertFalse(MainActivity.WazzWaitHdl.hasCallbacks(MainActivity.WazzWaitRun));
		assertFalse(sFun.checkWazzAdShow());
		sFun.setVar("wazzad_showtime", String.valueOf(now - 25 * 60 * 60 * 1000L));
		assertTrue(sFun.checkWazzAdShow());
		assertTrue(MainActivity.WazzWaitHdl.hasCallbacks(MainActivity.WazzWaitRun));
	}

	@Test
	public void pauseReleasesTheCameraAndResumeGetsItBack(){
		toCamera(1);
		Camera open = camera();
		// Pause releases the camera and clears the field; after resume the preview runs again
		// within 500 ms.
		controller.pause();
		assertTrue(shadowOf(open).isReleased());
		assertNull(camera());
		controller.resume();
		idle(500);
		assertTrue(shadowOf(camera()).isPreviewing());
	}
}
