/*
 * Launches the app through its manifest's MAIN/LAUNCHER entry and checks that IndexActivity comes
 * up with a timer swapping its centre image between two drawables. It also checks that taps away
 * from the centre start no extra timer threads. A vertical drag of a third of the touch view's
 * height opens MubanChooseActivity with style 0 upward or 3 downward.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class IndexActivityTest extends FacePlayTestBase {

	/**
	 * The shadow reports which resource the drawable was created from, so frames are told apart by
	 * resource id.
	 */
	private static int shownImage(ImageView iv) {
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherStartsIndexWhoseTimerBlinksTheImage() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		Activity index = controller.get();
		assertEquals(IndexActivity.class, index.getClass());
		ImageView iv = (ImageView) index.findViewById(R.id.lay_index_iv_index);
		idleUntil(() -> shownImage(iv) == R.drawable.lay_index_centerindex);
		idleUntil(() -> shownImage(iv) == R.drawable.indexlay_flash);
		// taps away from the centre leave one blinking timer
		long timers = timerThreads();
		for (int i = 0; i < 3; i++) {
			drag(index.findViewById(R.id.lay_index_iv_touch), 100, 5, 100, 5);
		}
		Thread.sleep(300);
		assertTrue(timerThreads() <= timers);
		controller.pause();
	}

	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}

	private static int styleAfterDrag(float toFromCentre) throws Exception {
		ActivityController<? extends Activity> controller = launch();
		Activity index = controller.get();
		View touch = index.findViewById(R.id.lay_index_iv_touch);
		// getHeight is an int, so halving truncates before the float: a height of 801 gives 400.
		float centre = touch.getHeight() / 2;
		drag(touch, 100, centre, 100, centre + toFromCentre * touch.getHeight());
		Intent started = nextStarted(index);
		// Paused before the assertions so the activity is paused even when they fail.
		controller.pause();
		assertEquals(MubanChooseActivity.class.getName(), started.getComponent().getClassName());
		return started.getIntExtra("style", -1);
	}

	@Test
	public void dragUpOpensStyle0AndDownOpensStyle3() throws Exception {
		assertEquals(0, styleAfterDrag(-0.32f));
		assertEquals(3, styleAfterDrag(0.32f));
	}
}
