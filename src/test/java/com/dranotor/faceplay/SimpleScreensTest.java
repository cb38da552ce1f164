/*
 * Smoke tests for two simple screens: the suggestion page is not finishing after setup, and the
 * big image screen shows the file named by the imagepath extra and finishes when its image is
 * tapped.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class SimpleScreensTest extends FacePlayTestBase {

	@Test
	public void suggestionPageOpens() {
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		assertFalse(suggest.isFinishing());
	}

	@Test
	public void bigPictureShowsTheFileAndATapClosesIt() throws Exception {
		File photo = writePhoto(new File(SDCARD, "faceplay/Zhipin/zhipin_1.jpg"), 120, 90);
		Intent intent = new Intent().putExtra("imagepath", photo.getPath());
		BigImageShowActivity big = Robolectric.buildActivity(BigImageShowActivity.class, intent)
				.setup().get();
		ImageView iv = (ImageView) big.findViewById(R.id.imageView_big_iamgeshow);
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The 120 x 90 photo comes back at exactly that size, so a small picture is not scaled on
		// load.
		assertEquals(120, shown.getWidth());
		assertEquals(90, shown.getHeight());
		iv.performClick();
		assertTrue(big.isFinishing());
	}
}
