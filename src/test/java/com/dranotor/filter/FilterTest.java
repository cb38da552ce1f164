/*
 * Pixel tests of FilterOperator and ImageProcess on one-row bitmaps, reading each grey pixel's
 * level from its red channel.
 */
package com.dranotor.filter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	private static Bitmap row(int... colors) {
		return Bitmap.createBitmap(colors, colors.length, 1, Bitmap.Config.ARGB_8888);
	}

	private static int greyAt(Bitmap bmp, int x) {
		return Color.red(bmp.getPixel(x, 0));
	}

	@Test
	public void filterStyle32KeepsDarkensLightensAndWhitensAboveBaise() {
		Bitmap src = row(Color.rgb(64, 64, 64), Color.rgb(220, 220, 220), Color.argb(0, 64, 64, 64));
		Bitmap same = FilterOperator.FilterStyle32(src, 1f, 0.8f, false);
		assertEquals(64, greyAt(same, 0), 1);
		assertEquals(255, greyAt(same, 1));
		assertEquals(0, Color.alpha(same.getPixel(2, 0)));
		assertEquals(128, greyAt(FilterOperator.FilterStyle32(src, 2f, 0.8f, false), 0), 2);
		assertEquals(16, greyAt(FilterOperator.FilterStyle32(src, 0.5f, 0.8f, false), 0), 2);
		assertEquals(0, greyAt(FilterOperator.FilterStyle32(src, 0f, 0.8f, false), 0));
	}

	@Test
	public void filterStyle1IsATwoToneThreshold() {
		// Threshold 90 sends grey 80 to black and grey 100 to white.
		Bitmap out = FilterOperator.FilterStyle1(row(Color.rgb(80, 80, 80), Color.rgb(100, 100, 100)), 90);
		assertEquals(Color.BLACK, out.getPixel(0, 0));
		assertEquals(Color.WHITE, out.getPixel(1, 0));
	}

	@Test
	public void bestThresholdIsTheMeanGreyOfOpaquePixels() {
		Bitmap src = row(Color.BLACK, Color.WHITE, Color.argb(0, 255, 255, 255), Color.WHITE);
		// The transparent pixel is skipped, so the mean of black, white and white is 2/3 on a 0 to
		// 1 scale.
		assertEquals(2 / 3.0, ImageProcess.getBestThreshold(src), 0.01);
	}

	@Test
	public void reverseBitmapMirrorsLeftToRight() {
		// With argument 0 the row is reversed, so the pixel at x moves to width - 1 - x.
		Bitmap out = ImageProcess.reverseBitmap(row(Color.RED, Color.GREEN, Color.BLUE), 0);
		assertEquals(Color.BLUE, out.getPixel(0, 0));
		assertEquals(Color.GREEN, out.getPixel(1, 0));
		assertEquals(Color.RED, out.getPixel(2, 0));
	}
}
