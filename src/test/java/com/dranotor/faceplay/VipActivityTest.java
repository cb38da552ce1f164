/*
 * Tests the VIP screen's samples of saved works under faceplay/Zhipin. Four sample views show the
 * newest files, newest first, and a tap opens one in BigImageShowActivity with its path. The
 * folder is created when missing. A button or a vertical swipe switches between two layouts, told
 * apart by the background drawable's resource id.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class VipActivityTest extends FacePlayTestBase {

	/**
	 * Sample view ids in display order: index i holds the i-th newest work.
	 */
	private static final int[] SAMPLES = { R.id.imageView_vip_sample1, R.id.imageView_vip_sample2,
			R.id.imageView_vip_sample3, R.id.imageView_vip_sample4 };

	/** Works saved a minute apart, written out of order; work i is 100 + 10 * i wide. */
	private static File[] works(int n) throws Exception {
		File[] files = new File[n];
		for (int k = 0; k < n; k++) {
			// k * 2 % n writes the files out of index order; for n = 5 the order is 0, 2, 4, 1, 3.
			// Index i goes into the name after "12", and the width 100 + 10 * i shows which file a
			// sample displays.
			int i = k * 2 % n;
			files[i] = writePhoto(new File(SDCARD, "faceplay/Zhipin/zhipin_20240101_12" + i + "000.jpg"),
					100 + 10 * i, 80);
		}
		return files;
	}

	private static int shownWidth(VipActivity vip, int sample) {
		ImageView iv = (ImageView) vip.findViewById(SAMPLES[sample]);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void oneWorkIsShownAndATapOpensIt() throws Exception {
		File[] files = works(1);
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		// One work fills sample 0 at its 100 px width, and the other three samples are GONE.
		assertEquals(100, shownWidth(vip, 0));
		for (int i = 1; i < 4; i++) {
			assertEquals(View.GONE, vip.findViewById(SAMPLES[i]).getVisibility());
		}
		vip.findViewById(SAMPLES[0]).performClick();
		Intent started = nextStarted(vip);
		assertEquals(BigImageShowActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(files[0].getPath(), started.getStringExtra("imagepath"));
	}

	@Test
	public void ofFiveWorksTheFourNewestAreShownNewestFirst() throws Exception {
		File[] files = works(5);
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, vip.findViewById(SAMPLES[i]).getVisibility());
			// With five works, sample i shows work 4 - i, so widths run 140, 130, 120, 110 and
			// work 0 is left out. The second sample therefore opens files[3].
			assertEquals(100 + 10 * (4 - i), shownWidth(vip, i));
		}
		vip.findViewById(SAMPLES[1]).performClick();
		assertEquals(files[3].getPath(), nextStarted(vip).getStringExtra("imagepath"));
	}

	@Test
	public void withNoWorksYetTheirFolderIsMade() throws Exception {
		// Only the Production folder exists, so no sample is shown and the activity itself creates
		// faceplay/Zhipin.
		new File(SDCARD, "faceplay/Production").mkdirs();
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		assertEquals(View.GONE, vip.findViewById(SAMPLES[0]).getVisibility());
		assertTrue(new File(SDCARD, "faceplay/Zhipin").isDirectory());
	}

	@Test
	public void theButtonAndAVerticalSwipeSwitchTheLayout() throws Exception {
		works(1);
		VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		vip.findViewById(R.id.vip_button_change).performClick();
		// The change button swaps to the vip_zhipin layout, which has no sample views, and back to
		// vip_bg, where the samples are filled again.
		assertEquals(R.drawable.vip_zhipin, bg(vip));
		assertNull(vip.findViewById(R.id.imageView_vip_sample1));
		vip.findViewById(R.id.vip_button_change).performClick();
		assertEquals(R.drawable.vip_bg, bg(vip));
		assertEquals(100, shownWidth(vip, 0));

		idleUntil(() -> vip.findViewById(R.id.imageView_vip_bg).getHeight() > 0);
		View bg = vip.findViewById(R.id.imageView_vip_bg);
		int h = bg.getHeight();
		// Distances are fractions of the background height h. On vip_bg, a drag from 0.3 h to 0.6
		// h followed by one from 0.55 h to 0.7 h leaves the layout as it was, while 0.55 h to 0.8
		// h switches it.
		drag(bg, 50, h * 0.3f, 50, h * 0.6f);
		drag(bg, 50, h * 0.55f, 50, h * 0.7f);
		assertEquals(R.drawable.vip_bg, bg(vip));
		drag(bg, 50, h * 0.55f, 50, h * 0.8f);
		assertEquals(R.drawable.vip_zhipin, bg(vip));
		// Switching replaces the layout, so the background view is looked up again once it is laid
		// out; h from the first layout is reused. On vip_zhipin, an upward drag from 0.6 h to 0.3
		// h keeps the layout and one from 0.95 h to 0.7 h switches back.
		idleUntil(() -> vip.findViewById(R.id.imageView_vip_bg).getHeight() > 0);
		bg = vip.findViewById(R.id.imageView_vip_bg);
		drag(bg, 50, h * 0.6f, 50, h * 0.3f);
		assertEquals(R.drawable.vip_zhipin, bg(vip));
		drag(bg, 50, h * 0.95f, 50, h * 0.7f);
		assertEquals(R.drawable.vip_bg, bg(vip));
	}

	/**
	 * Resource id of the background drawable, which tells the two layouts apart.
	 */
	private static int bg(VipActivity vip) {
		ImageView bg = (ImageView) vip.findViewById(R.id.imageView_vip_bg);
		return shadowOf(bg.getDrawable()).getCreatedFromResId();
	}
}
