/*
 * Tests ImageZipTool's two scaling calls on photos written to the test card folder: one writes a
 * JPEG scaled to a given height, and the other returns a bitmap whose longer side is capped.
 */
package com.dranotor.faceplay.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dranotor.faceplay.FacePlayTestBase;

import org.junit.Test;

import java.io.File;

public class ImageZipToolTest extends FacePlayTestBase {

	@Test
	public void zipImage1WritesAJpegScaledToTheHeight() throws Exception {
		File big = writePhoto(new File(SDCARD, "big.jpg"), 300, 400);
		File small = new File(SDCARD, "zip/small.jpg");
		// 300 x 400 scaled to height 100 keeps the 3:4 ratio, giving 75 x 100. The result is
		// written into the zip subfolder and decodes as image/jpeg.
		ImageZipTool.CreateZipImage1(big.getPath(), small.getPath(), 100);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bmp = BitmapFactory.decodeFile(small.getPath(), opts);
		assertEquals("image/jpeg", opts.outMimeType);
		assertEquals(75, bmp.getWidth());
		assertEquals(100, bmp.getHeight());
	}

	@Test
	public void zipImage2CapsTheLongSideAndKeepsSmallImages() throws Exception {
		// 2000 x 1500 capped at 1000 gives 1000 x 750, and 900 x 1600 capped at 1280 gives 720 x
		// 1280, so the cap applies to whichever side is longer. 300 x 200 is under the cap and
		// keeps its size.
		Bitmap wide = ImageZipTool.CreateZipImage2(writePhoto(new File(SDCARD, "w.jpg"), 2000, 1500).getPath(), 1000);
		assertEquals(1000, wide.getWidth());
		assertEquals(750, wide.getHeight());
		Bitmap tall = ImageZipTool.CreateZipImage2(writePhoto(new File(SDCARD, "t.jpg"), 900, 1600).getPath(), 1280);
		assertEquals(720, tall.getWidth());
		assertEquals(1280, tall.getHeight());
		Bitmap small = ImageZipTool.CreateZipImage2(writePhoto(new File(SDCARD, "s.jpg"), 300, 200).getPath(), 1000);
		assertEquals(300, small.getWidth());
		assertEquals(200, small.getHeight());
	}
}
