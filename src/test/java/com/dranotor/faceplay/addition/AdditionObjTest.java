/*
 * Checks that a decoration drawn by AdditionObj turns about its own centre and keeps that turn
 * when moved. The object is rendered onto a transparent 300 x 300 bitmap, and the box of
 * non-transparent pixels is measured.
 */
package com.dranotor.faceplay.addition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dranotor.faceplay.FacePlayTestBase;
import com.dranotor.faceplay.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdditionObjTest extends FacePlayTestBase {

	/** Left, top, right and bottom of what the object draws on a 300 x 300 canvas. */
	private static int[] drawn(AdditionObj obj) {
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		obj.drawObj(new Canvas(bmp));
		// The box starts inverted (min 300, max -1), so the first visible pixel sets all four
		// sides; it stays inverted if nothing is drawn.
		int[] b = { 300, 300, -1, -1 };
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (Color.alpha(bmp.getPixel(x, y)) > 0) {
					b[0] = Math.min(b[0], x);
					b[1] = Math.min(b[1], y);
					b[2] = Math.max(b[2], x);
					b[3] = Math.max(b[3], y);
				}
			}
		}
		return b;
	}

	private static void assertTurnedAt(AdditionObj obj, float x, float y) {
		int[] b = drawn(obj);
		// Centre of the inclusive box: for columns 68 to 195 it is (68 + 195 + 1) / 2 = 132.
		assertEquals(x, (b[0] + b[2] + 1) / 2f, 1.5f);
		assertEquals(y, (b[1] + b[3] + 1) / 2f, 1.5f);
		// the 64 px square turned by 45 degrees spans its diagonal, about 90 px
		assertTrue(b[2] - b[0] > 85);
	}

	@Test
	public void aTurnedDecorationTurnsInPlaceAndStaysTurnedWhenMoved() {
		AdditionObj obj = new AdditionObj(RuntimeEnvironment.getApplication(), R.drawable.style_14_add1);
		// Placed at 100, 100, the 64 px square's centre sits at 132, 132, and the 45 degree turn
		// must keep it there. After the move, the still-turned shape must centre on 200, 150.
		obj.initTranslateObj(100, 100);
		obj.rotateObj(45);
		assertTurnedAt(obj, 132, 132);
		obj.translateObj(200, 150);
		assertTurnedAt(obj, 200, 150);
	}
}
