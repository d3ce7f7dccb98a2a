/*
 * Runs the game's single screen: each click handler checks yesClick, clears it, and asks GameState
 * to animate to a screen. GameState is expected to report the end of that animation through
 * onAnimEnd, which sets yesClick back to true. The player picks a microbe type into choose and
 * taps next, which opens the camera once the camera permission is granted. The scan button then
 * moves a scan line down the screen for five seconds while five repeating handler chains drop dots
 * of the chosen type just above it. Ads run on every second screen change through showAd, and the
 * locked third type is unlocked when UnityAd reports a completed rewarded video through
 * onOpenChoose.
 */
package com.melvivex.teethmicrobe;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvivex.teethmicrobe.GameState.GameStateAnim;

import java.util.Calendar;
import java.util.Random;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class MainActivity extends AppCompatActivity implements GameState.GameStateCallback, CameraView.CameraViewCallback, UnityAd.UnityAdCallback, WazzTrackedActivity {
	private static final String TAG = "MainActivity";
	private static final boolean DEBUG_MODE = false;
	// google admob
	public GAdv adV;
	// unity ads reward
	private UnityAd unityAd;
	// camera
	private CameraView camera;
	// state of game
	public GameState gameState;

	/**
	 * Gate for taps: set false when a screen animation starts and true again in onAnimEnd, so
	 * guarded handlers ignore taps until the running animation reports its end.
	 */
	private boolean yesClick = true;

	// choose (1, 2, 3)
	private int choose = 0;

	private AlphaAnimation flashAnim;

	/**
	 * True while a scan runs; each dotsR chain reposts itself only while this holds, so clearing
	 * it lets every chain finish after its current run.
	 */
	private boolean startAnim = false;

	// scanner
	private ObjectAnimator scannerAnim;
	/**
	 * Screen size in pixels, filled in onCreate; the scan line travels from y 0 to displayH, and
	 * the dot size and horizontal range come from these values.
	 */
	private int displayH;
	private int displayW;

	// sfunctions
	public static SFun sFun;

	// wazzAdvertising manager
	public static WazzAdvertising wazzAdvertising;

	// waits until the wazz ad is ready, then shows it
	public static Handler WazzWaitHdl = new Handler();
	/**
	 * Polls every 500 ms until the ad reports ready, then shows it once and stores the current
	 * time in milliseconds under wazzad_showtime; it keeps polling for as long as no ad is ready.
	 */
	public static Runnable WazzWaitRun = new Runnable() {
		@Override
		public void run() {
			// check if ad is ready
			if (wazzAdvertising.isAdReady()){
				// show ad
				wazzAdvertising.showAd();

				// remember the time the ad was shown
				sFun.setVar("wazzad_showtime", String.valueOf(Calendar.getInstance().getTimeInMillis()));

			} else {
				// wait again
				WazzWaitHdl.postDelayed(WazzWaitRun, 500);
			}
		}
	};

	@Override
	public String getActivityName() {
		return "MainActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// hide titlebar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// don't sleep mode
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// init admob
		adV = new GAdv(this);

		// unity ad
		unityAd = new UnityAd(this);
		unityAd.setCallback(this);

		// android camera
		camera = findViewById(R.id.camera);
		camera.setCallback(this);

		// init sfun
		sFun = new SFun(this);

		// init wazzAds
		wazzAdvertising = new WazzAdvertising(this);
		// try load ad
		wazzAdvertising.loadAd(sFun.checkWazzAdShow());

		// manage screens state
		gameState = new GameState(this);
		gameState.setCallback(this);
		gameState.resetButtons();

		// animation of flash
		flashAnim = new AlphaAnimation(1, 0);
		flashAnim.setDuration(200);
		// setFillAfter leaves the flash at alpha 0 after the 200 ms fade, and onAnimationEnd then
		// hides it so the next OnShot starts again from VISIBLE.
		flashAnim.setFillAfter(true);
		flashAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.flash).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// get display metrics
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		displayH = displayMetrics.heightPixels;
		displayW  = displayMetrics.widthPixels;

		Log.d("display", String.valueOf(displayW)+' '+String.valueOf(displayH));
	}

	public void onClick(View v){
		switch(v.getId()){

		}
	}

	public void onStartClick(View v){
		if (yesClick){
			startGame();
		}
	}

	public void onMoreClick(View v){
		if (yesClick){
			// The market URI opens the store app; when no app handles that scheme, the same search
			// opens through the web URL instead.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:ExampleStudio")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=pub:ExampleStudio")));
			}
		}
	}


	public void onBackClick(View v){
		mainRepeat();
	}

	public void onScanClick(View v){
		if (yesClick){
			switch(v.getId()){
			case R.id.scan:
				findViewById(R.id.scanner_line).setVisibility(View.VISIBLE);
				// Hiding the scan button keeps a second scan from starting while this one runs.
				findViewById(R.id.scan).setVisibility(View.INVISIBLE);

				// The line moves from y 0 to displayH over 5000 ms; on a 1920 px tall screen that
				// is about 384 px per second.
				scannerAnim = ObjectAnimator.ofFloat(findViewById(R.id.scanner_line), "y", 0, displayH);
				scannerAnim.setDuration(5000);
				scannerAnim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// the dot chains end with the scan
						startAnim = false;
						findViewById(R.id.change).setVisibility(View.VISIBLE);
						// animate change button
						YoYo.with(Techniques.BounceIn)
								.duration(300)
								.playOn(findViewById(R.id.change));
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				scannerAnim.start();

				// The five posts start five separate chains that each repost every 100 ms, so
				// about 50 dots appear per second. The chains stop when the scan ends, which sets
				// startAnim back to false, or when onAnimEnd calls removeCallbacks(dotsR).
				startAnim = true;

				dotsH.postDelayed(dotsR, 100);
				dotsH.postDelayed(dotsR, 200);
				dotsH.postDelayed(dotsR, 300);
				dotsH.postDelayed(dotsR, 400);
				dotsH.postDelayed(dotsR, 500);
				break;
			// Leaves the scan for the choose screen; when that animation ends, onAnimEnd cancels
			// the scan, stops the dot chains and removes every dot.
			case R.id.change:
				yesClick = false;
				gameState.startAnim(GameState.GameStateAnim.Choose);
				showAd();
				break;
			}
		}

	}

	Handler dotsH = new Handler();
	/**
	 * All five chains post this one Runnable, so a single removeCallbacks(dotsR) drops every
	 * pending run at once.
	 */
	Runnable dotsR = new Runnable() {
		@Override
		public void run() {
			generateDots();
			if (startAnim){
				dotsH.postDelayed(dotsR, 100);
			}
		}
	};

	private void generateDots(){
		// Builds the resource name from choose, so choose 2 looks up mipmap dot2; getIdentifier
		// returns 0 when no resource of that name exists.
		int chDot = getResources().getIdentifier("dot"+String.valueOf(choose),"mipmap", getPackageName());

		// Dots are square with an edge of 2% of the screen height; for example, 1920 px gives 38
		// px.
		int dotSize = (int)(displayH*0.02);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dotSize,dotSize);

		ImageView dot = new ImageView(this);
		dot.setLayoutParams(layoutParams);
		dot.setImageResource(chDot);

		ImageView scannerLine = findViewById(R.id.scanner_line);
		Random random = new Random();
		// nextInt gives 0 up to displayW - dotSize/2 - 1, so x runs from dotSize/2 to displayW -
		// 1; with a width of 1080 and dotSize 38, that is 19 to 1079.
		int rx = random.nextInt(displayW-(dotSize/2)) + (dotSize/2);

		dot.setX(rx);
		// One dot height above the line's current y, so the new dots trail behind the line as it
		// descends.
		dot.setY(scannerLine.getY() - dotSize);

		RelativeLayout dotLayout = findViewById(R.id.dot_layout);
		dotLayout.addView(dot);
	}
	/**
	 * Counts showAd calls; an ad is attempted only when the count is even, so on the 1st, 3rd and
	 * 5th calls.
	 */
	private int countGames = 0;
	private void showAd(){
		if (countGames % 2 == 0){
			// Uses the WazzAdvertising ad when it is ready, and otherwise falls back to
			// adV.showAD(0).
			if (wazzAdvertising.isAdReady()){
				wazzAdvertising.showAd();
			} else {
				adV.showAD(0);
			}
		}
		countGames++;
	}

	/*
	 * start game button
	 */
	public void startGame(){
		yesClick = false;
		gameState.startAnim(GameStateAnim.Start);
		showAd();
		// check choose
		checkChoose();
	}

	/**
	 * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_WRITE = 2;
	private final int REQUEST_READ = 3;

	/*
	 * next button
	 */
	public void onNextClick(View v){
		if (yesClick) {
			yesClick = false;
			gameState.startAnim(GameStateAnim.Play);
			findViewById(R.id.next).setVisibility(View.INVISIBLE);

			// The toggle button appears only on devices with more than one camera.
			if (Camera.getNumberOfCameras() > 1){
				findViewById(R.id.toggle).setVisibility(View.VISIBLE);
			}

			// If the permission is already granted, the camera opens at once; otherwise a request
			// is sent, and the camera opens from onRequestPermissionsResult when it is granted.
			if (requestPermission(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA)){
				resultRequest(REQUEST_CAMERA);
			}

			showAd();
		}
	}

	public void onToggleClick(View v){
		if (yesClick){
			camera.toggleCamera();
		}
	}

	/*
	 * choose button - select type of microbe
	 */
	public void onChooseClick(View v){
		switch (v.getId()){
		case R.id.choose1:
			choose = 1;
			findViewById(R.id.choose1_select).setVisibility(View.VISIBLE);
			findViewById(R.id.choose2_select).setVisibility(View.INVISIBLE);
			findViewById(R.id.choose3_select).setVisibility(View.INVISIBLE);
			// Next becomes visible only after a type is selected, so choose is 1, 2 or 3 by the
			// time onNextClick runs.
			findViewById(R.id.next).setVisibility(View.VISIBLE);
			break;
		case R.id.choose2:
			choose = 2;
			findViewById(R.id.choose1_select).setVisibility(View.INVISIBLE);
			findViewById(R.id.choose2_select).setVisibility(View.VISIBLE);
			findViewById(R.id.choose3_select).setVisibility(View.INVISIBLE);
			findViewById(R.id.next).setVisibility(View.VISIBLE);
			break;
		case R.id.choose3:
			// choose is set to 3 before the lock check so that onOpenChoose, after a rewarded
			// video, stores the unlock under the key choose3.
			choose = 3;
			// get current state from saved preferences
			// if current state unlock
			if (!sFun.getVar("choose3").equals("")){
				findViewById(R.id.choose1_select).setVisibility(View.INVISIBLE);
				findViewById(R.id.choose2_select).setVisibility(View.INVISIBLE);
				findViewById(R.id.choose3_select).setVisibility(View.VISIBLE);
				findViewById(R.id.next).setVisibility(View.VISIBLE);
			} else {
				// if current state is lock, offer a rewarded video to unlock it
				unityAd.show();
			}
			break;
		}

	}

	/*
	 * check if premium object lock or unlock
	 */
	private void checkChoose(){
		int chooseId = getResources().getIdentifier("choose3","id", getPackageName());
		// if locked
		if (sFun.getVar("choose3").equals("")){
			((ImageView)findViewById(chooseId)).setImageResource(R.mipmap.ic_choose_3_lock);
		} else {
			((ImageView)findViewById(chooseId)).setImageResource(R.mipmap.ic_choose_3);
		}
	}
	/*
	 * start all over
	 */
	public void mainRepeat(){
		if (yesClick) {
			yesClick = false;
			showAd();
			gameState.startAnim(GameStateAnim.Repeat);
		}
	}

	@Override
	public void onBackPressed() {
		// An invisible menu means a game screen is showing, so back returns to the menu through
		// the Repeat animation; on the menu, back keeps its default behaviour.
		if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE){
			mainRepeat();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (camera != null){
			camera.onResume();
		}

		unityAd.onResume();

		// The camera is resumed 500 ms after camera.onResume, not in the same call.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (camera != null){
					camera.resumeCamera();
				}
			}
		}, 500);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}



	@Override
	public void onPause()
	{
		super.onPause();
		if (camera != null){
			camera.onPause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * Activity result handling
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/*
	 * rewarded video watched - unlock the chosen microbe
	 */

	@Override
	public void onOpenChoose() {
		// The key comes from the current choose; choose 3 stores "1" under choose3, and
		// checkChoose then swaps in the unlocked icon, though the type still has to be tapped to
		// be selected.
		sFun.setVar("choose"+String.valueOf(choose), "1");
		checkChoose();
	}

	@Override
	public void onAnimEnd(GameStateAnim screen) {
		switch(screen){
		case Repeat:
			if (scannerAnim != null) {
				// cancel on an ObjectAnimator also calls onAnimationEnd, which clears startAnim
				// and shows the change button; the hide below runs afterwards and overrides that.
				scannerAnim.cancel();
			}
			dotsH.removeCallbacks(dotsR);
			RelativeLayout dotLayout = findViewById(R.id.dot_layout);
			dotLayout.removeAllViews();
			findViewById(R.id.change).setVisibility(View.INVISIBLE);
			break;
		case Choose:
			if (scannerAnim != null) {
				scannerAnim.cancel();
			}
			dotsH.removeCallbacks(dotsR);
			RelativeLayout dotLayout2 = findViewById(R.id.dot_layout);
			dotLayout2.removeAllViews();
			findViewById(R.id.change).setVisibility(View.INVISIBLE);
			break;
		}
		// Taps are re-enabled after every screen animation, including Start and Play, which have
		// no other handling here.
		yesClick = true;
	}

	/*
	 * override camera callback
	 */

	@Override
	public void OnShot(Bitmap photo) {
		// Flashes the screen white-out overlay and hides the camera surface; the photo argument is
		// not used here.
		ImageView flash = findViewById(R.id.flash);
		flash.setVisibility(View.VISIBLE);
		flash.clearAnimation();
		flash.startAnimation(flashAnim);

		findViewById(R.id.surface).setVisibility(View.INVISIBLE);
	}


	/*
	 * permissions check
	 * 1 - is permission granted?
	 * 2 - ask permission
	 */

	//Simple function to check and request permission.
	private boolean requestPermission(String[] permission, int REQUEST_CODE){
		boolean result = false;
		// Only the first permission in the array is checked, though all of them are requested.
		if(ActivityCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED){
			result = true;
		}else{
			ActivityCompat.requestPermissions(this, permission, REQUEST_CODE);
		}

		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CAMERA:
		case REQUEST_WRITE:
		case REQUEST_READ:

			// An empty grantResults array, as returned for an interrupted request, is treated as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				resultRequest(requestCode);
				Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
			}
			// Returning here keeps the base class from handling the app's own request codes.
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void resultRequest(int REQUEST_CODE){
		switch (REQUEST_CODE){
		// Only the camera code triggers an action; the write and read codes are matched but have
		// no effect.
		case REQUEST_CAMERA:
			camera.open();
			break;

		}
	}
}
