package com.dranotor.faceplay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric through the manifest's launcher entry and writes a PNG of its
 * first screen (system property "screen", default target/screen.png). Not part of the test run:
 * mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends FacePlayTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		File file = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(activity.getClass().getSimpleName() + " started; screen written to "
				+ file);
	}
}
