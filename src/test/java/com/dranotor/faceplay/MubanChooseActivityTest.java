/*
 * Robolectric tests of the template chooser, each launching it with an int "style" extra. They
 * drive it through clicks, touch drags and main-looper idling, then check which views exist, the
 * help view's left margin, a stored preference and the intent it starts.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MubanChooseActivityTest extends FacePlayTestBase {

	/**
	 * Runs the activity through setup so its views are inflated and findable. The style extra
	 * picks its state: the tests use 0, 1 and 3.
	 */
	private static MubanChooseActivity open(int style) {
		return Robolectric.buildActivity(MubanChooseActivity.class, new Intent().putExtra("style", style))
				.setup().get();
	}

	private static void click(MubanChooseActivity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The help view's slide position is its left margin: below zero means slid out and zero means
	 * in place. The cast needs its parent to be a LinearLayout.
	 */
	private static int margin(View help) {
		return ((LinearLayout.LayoutParams) help.getLayoutParams()).leftMargin;
	}

	@Test
	public void coverSixChangeAndGoBackSwitchTheStyle() throws Exception {
		// Cover six toggles a layout that holds imageViewgoBackSNL. After theme_imageView_change
		// the help view is gone and cover six stops toggling; a second change restores both.
		MubanChooseActivity a = open(0);
		assertNull(a.findViewById(R.id.imageViewgoBackSNL));
		click(a, R.id.theme_imageView6);
		assertNotNull(a.findViewById(R.id.imageViewgoBackSNL));
		click(a, R.id.theme_imageView6);
		assertNull(a.findViewById(R.id.imageViewgoBackSNL));
		click(a, R.id.theme_imageView_change);
		assertNull(a.findViewById(R.id.imageView_help));
		click(a, R.id.theme_imageView6);
		assertNull(a.findViewById(R.id.imageViewgoBackSNL));
		click(a, R.id.theme_imageView_change);
		assertNotNull(a.findViewById(R.id.imageView_help));
		click(a, R.id.theme_imageView6);
		// The go-back view itself returns to the earlier layout, and the left tips view starts
		// VipActivity.
		click(a, R.id.imageViewgoBackSNL);
		assertNull(a.findViewById(R.id.imageViewgoBackSNL));
		click(a, R.id.imageView_left_tips);
		assertEquals(VipActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void helpSlidesByItselfOnTheFirstTwoVisitsAndOnATap() throws Exception {
		// Visits 1 and 2 open with style 0 and visit 3 with style 1. Each visit first waits for
		// the help view to slide out.
		for (int visit = 1; visit <= 3; visit++) {
			View help = open(visit == 3 ? 1 : 0).findViewById(R.id.imageView_help);
			idleUntil(() -> margin(help) < 0);
			if (visit < 3) {
				// On the first two visits it comes back by itself.
				idleUntil(() -> margin(help) == 0);
			} else {
				// On the third visit it is still out after 2.5 s of real time and an idle of the
				// main looper. From then on only taps move it in and out.
				Thread.sleep(2500);
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(margin(help) < 0);
				help.performClick();
				idleUntil(() -> margin(help) == 0);
				help.performClick();
				idleUntil(() -> margin(help) < 0);
			}
		}
		// After three visits the count under prosonHelpNum is 2, matching the two automatic
		// slides.
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getInt("prosonHelpNum", 0));
	}

	/**
	 * Drags down by dy pixels from (80, 95) on the touch layer and returns what the chooser
	 * started; the last test expects null when nothing was started.
	 */
	private static Intent dragCoverOne(MubanChooseActivity a, float dy) {
		drag(a.findViewById(R.id.lay_theme_ll_touch), 80, 95, 80, 95 + dy);
		return nextStarted(a);
	}

	@Test
	public void draggingCoverOneOpensItsTemplate() throws Exception {
		// A 105 px drag opens a template: style 3 leads to EditDoubleActivity with style 31, and
		// style 0 to EditActivity with style 1.
		Intent couple = dragCoverOne(open(3), 105);
		assertEquals(EditDoubleActivity.class.getName(), couple.getComponent().getClassName());
		assertEquals(31, couple.getIntExtra("style", -1));
		Intent single = dragCoverOne(open(0), 105);
		assertEquals(EditActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(1, single.getIntExtra("style", -1));
		MubanChooseActivity a = open(0);
		// A 50 px drag starts nothing and leaves cover one's translation at zero, so a short drag
		// snaps back.
		assertNull(dragCoverOne(a, 50));
		assertEquals(0f, a.findViewById(R.id.theme_imageView1).getTranslationY(), 0);
	}
}
