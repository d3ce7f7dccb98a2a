package com.melvivex.teethmicrobe;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Switches between the screens of activity_main (menu, choose, camera): one shows at a time, the
 * others are INVISIBLE, and each change fades the new screen in and then calls onAnimEnd.
 */
public class GameState {

	public enum GameStateAnim {
		Start, Play, Choose, Repeat
	}

	public interface GameStateCallback {
		public void onAnimEnd(GameStateAnim screen);
	}

	private static final int[] SCREENS = {R.id.menu, R.id.choose_layout, R.id.play_layout};

	// controls that a game shows, hidden at its start
	private static final int[] GAME_CONTROLS = {R.id.choose1_select, R.id.choose2_select, R.id.choose3_select,
			R.id.next, R.id.toggle, R.id.change, R.id.scanner_line, R.id.flash};

	private Activity activity;

	private GameStateCallback callback = null;
	public void setCallback(GameStateCallback callback) {
		this.callback = callback;
	}

	public GameState(Activity act){
		activity = act;
	}

	/*
	 * starting state of the controls
	 */
	public void resetButtons(){
		for (int id : GAME_CONTROLS){
			activity.findViewById(id).setVisibility(View.INVISIBLE);
		}
		activity.findViewById(R.id.scan).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.surface).setVisibility(View.VISIBLE);
	}

	/*
	 * Start and Choose lead to the choose screen, Play to the camera screen, Repeat to the menu
	 */
	public void startAnim(final GameStateAnim screen){
		int showId = R.id.menu;
		switch (screen){
		case Start:
		case Choose:
			showId = R.id.choose_layout;
			break;
		case Play:
			showId = R.id.play_layout;
			break;
		}
		for (int id : SCREENS){
			activity.findViewById(id).setVisibility(id == showId ? View.VISIBLE : View.INVISIBLE);
		}

		YoYo.with(Techniques.FadeIn)
				.duration(300)
				.onEnd(new YoYo.AnimatorCallback() {
					@Override
					public void call(Animator animator) {
						// a finished game leaves its controls as they were at the start
						if (screen == GameStateAnim.Choose || screen == GameStateAnim.Repeat){
							resetButtons();
						}
						callback.onAnimEnd(screen);
					}
				})
				.playOn(activity.findViewById(showId));
	}
}
