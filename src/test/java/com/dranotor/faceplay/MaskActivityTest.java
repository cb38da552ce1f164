package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;

import java.io.File;

public class MaskActivityTest extends FacePlayTestBase {

	@Test
	public void outlineAndOkWriteTheCutOut() throws Exception {
		File photo = writePhoto(new File(SDCARD, "DCIM/photo.jpg"), 300, 400);
		Intent result = cutOut(new Intent().putExtra("path", photo.getPath()).putExtra("style", 1));
		assertTrue(result.getBooleanExtra("mattingOK", false));
		Bitmap cut = BitmapFactory.decodeFile(new File(SDCARD, "faceplay/Tmp/mattingpic.png").getPath());
		assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
		int centre = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
		assertEquals(255, Color.alpha(centre));
		assertTrue(Color.red(centre) > 100 && Color.green(centre) < 60);
	}
}
