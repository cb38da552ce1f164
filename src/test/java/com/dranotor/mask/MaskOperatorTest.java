/*
 * Tests MaskOperator's path mask, matting and contour calls, with OpenCV started before each test.
 */
package com.dranotor.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.dranotor.faceplay.FacePlayTestBase;

import org.junit.Before;
import org.junit.Test;

public class MaskOperatorTest extends FacePlayTestBase {

	@Before
	public void openCv() throws Exception {
		startsOpenCv();
	}

	@Test
	public void maskBitmapKeepsOnlyInsideThePath() {
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		Path path = new Path();
		path.addRect(5, 5, 15, 15, Path.Direction.CW);
		Bitmap out = MaskOperator.MaskBitmap(bmp, path);
		assertEquals(Color.BLUE, out.getPixel(10, 10));
		assertEquals(0, out.getPixel(2, 2));
		assertEquals(0, out.getPixel(17, 10));
		assertEquals(Color.BLUE, bmp.getPixel(2, 2));
	}

	@Test
	public void mattingKeepingNothingGivesNull() {
		Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(230, 230, 210));
		Path outside = new Path();
		outside.addCircle(200, 200, 20, Path.Direction.CW);
		assertNull(MaskOperator.MattingBitmap(bmp, outside));
	}

	@Test
	public void drawContoursGivesGrabCutLabelsAsGreys() {
		// A dark red disc of radius 15 on a light background. Every output pixel must be one of
		// four greys, 0, 100, 200 or 255, with red equal to blue. The border reads 0 and the disc
		// centre at least 200.
		Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(230, 230, 210));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(150, 20, 20));
		new Canvas(bmp).drawCircle(30, 30, 15, paint);
		Bitmap out = MaskOperator.drawContours(bmp, 0);
		int[] px = new int[60 * 60];
		out.getPixels(px, 0, 60, 0, 0, 60, 60);
		for (int c : px) {
			int g = Color.red(c);
			assertTrue((g == 0 || g == 100 || g == 200 || g == 255) && Color.blue(c) == g);
		}
		assertEquals(0, Color.red(out.getPixel(0, 0)));
		assertEquals(0, Color.red(out.getPixel(59, 30)));
		assertTrue(Color.red(out.getPixel(30, 30)) >= 200);
	}
}
