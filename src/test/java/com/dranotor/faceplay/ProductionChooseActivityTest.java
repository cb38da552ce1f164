/*
 * Tests the product chooser as it is reached from the finish screen. A saved photo is handed to
 * FinishActivity, and a sideways slide there starts ProductionChooseActivity with the intent the
 * finish screen builds. The tests then check the composed picture on each pager page, the left and
 * right buttons with the tips image that follows them, and a tap that opens DingzhiActivity.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ProductionChooseActivityTest extends FacePlayTestBase {

	/**
	 * The photo is 200 x 240 under faceplay/Production, and personORlovers is 1. The drag moves
	 * right by 70% of the slide view's width, and the intent it starts is reused unchanged to
	 * build the chooser.
	 */
	private static ProductionChooseActivity openFromFinish() throws Exception {
		File picture = writePhoto(new File(SDCARD, "faceplay/Production/faceplay_1.jpg"), 200, 240);
		Intent intent = new Intent().putExtra("productionpath", picture.getPath())
				.putExtra("personORlovers", 1);
		FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
		View slide = finish.findViewById(R.id.relativeLayout_slidetouch);
		drag(slide, 10, 20, 10 + slide.getWidth() * 0.7f, 20);
		return Robolectric.buildActivity(ProductionChooseActivity.class, nextStarted(finish))
				.setup().get();
	}

	/** The page the pager lays out in view. */
	private static View page(ViewPager pager) throws Exception {
		// Waits for layout so child positions are final. ViewPager places page n at n times its
		// width, so with item 2 on a 480 px pager the page in view has its left edge at 960.
		// Returns null if no child lines up.
		idleUntil(() -> !pager.isLayoutRequested());
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Resource id that the tips drawable was created from, as recorded by Robolectric's drawable
	 * shadow.
	 */
	private static int tips(ProductionChooseActivity chooser) {
		ImageView iv = (ImageView) chooser.findViewById(R.id.imageView_tips);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsThePictureOnEachProduct() throws Exception {
		ProductionChooseActivity chooser = openFromFinish();
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.vPager);
		int[] products = { R.drawable.productionchoose1, R.drawable.productionchoose2,
				R.drawable.productionchoose3 };
		// On each product page the bitmap keeps the bare resource's width and its pixel at (2, 2),
		// but its centre differs and is close to red 150, green 20. The right button then moves on
		// to the next product.
		for (int product : products) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) page(pager)).getDrawable()).getBitmap();
			Bitmap bare = BitmapFactory.decodeResource(chooser.getResources(), product);
			int x = shown.getWidth() / 2, y = shown.getHeight() / 2;
			assertEquals(bare.getWidth(), shown.getWidth());
			assertEquals(150, Color.red(shown.getPixel(x, y)), 20);
			assertEquals(20, Color.green(shown.getPixel(x, y)), 20);
			assertNotEquals(bare.getPixel(x, y), shown.getPixel(x, y));
			assertEquals(bare.getPixel(2, 2), shown.getPixel(2, 2));
			chooser.findViewById(R.id.imageView_production_rbtn).performClick();
		}
	}

	@Test
	public void buttonsTurnThePagesAndTheTipsFollowWithoutWrapping() throws Exception {
		ProductionChooseActivity chooser = openFromFinish();
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.vPager);
		View lbtn = chooser.findViewById(R.id.imageView_production_lbtn);
		View rbtn = chooser.findViewById(R.id.imageView_production_rbtn);
		assertEquals(R.drawable.productionchoose1_tips, tips(chooser));
		// Left on the first page stays at 0 and right on the last stays at 2, so the buttons clamp
		// rather than wrap. The tips image changes with each move.
		lbtn.performClick();
		assertEquals(0, pager.getCurrentItem());
		rbtn.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.productionchoose2_tips, tips(chooser));
		rbtn.performClick();
		rbtn.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.productionchoose3_tips, tips(chooser));
		lbtn.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.productionchoose2_tips, tips(chooser));
		// A 200 px drag to the right goes back one page and updates the tips, so swipes move the
		// tips as well as buttons.
		drag(pager, 50, 100, 250, 100);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.productionchoose1_tips, tips(chooser));
	}

	@Test
	public void aTapOnAPageOpensTheCustomOrderPage() throws Exception {
		ProductionChooseActivity chooser = openFromFinish();
		ViewPager pager = (ViewPager) chooser.findViewById(R.id.vPager);
		// A down and an up at the same point form a tap; the activity start may be posted, so the
		// test idles until one is queued.
		touch(pager, MotionEvent.ACTION_DOWN, 150, 150);
		touch(pager, MotionEvent.ACTION_UP, 150, 150);
		idleUntil(() -> shadowOf(chooser).peekNextStartedActivity() != null);
		Intent started = nextStarted(chooser);
		assertEquals(DingzhiActivity.class.getName(), started.getComponent().getClassName());
		DingzhiActivity dingzhi = Robolectric.buildActivity(DingzhiActivity.class, started).setup().get();
		// The first child of the content frame is the inflated layout root, and its background
		// must come from dingzhi_bg.
		View root = ((ViewGroup) dingzhi.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.dingzhi_bg, shadowOf(root.getBackground()).getCreatedFromResId());
	}
}
