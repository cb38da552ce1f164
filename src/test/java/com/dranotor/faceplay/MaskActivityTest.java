/*
 * Exercises MaskActivity, which takes a photo path, lets the user outline a region and writes the
 * cut-out to CUT. Helpers open a 300x400 disc photo on a 320x400 surface and draw strokes as a 400
 * ms hold followed by moves. OK is pressed either waiting for the activity to finish and decoding
 * CUT, or expecting a toast and no file. The tests cover a saved and an unsavable cut-out, an
 * EXIF-rotated photo, taps and undo, two-finger pan and zoom, and the help panel's automatic and
 * tapped slides, counted in the maskHelpNum preference.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class MaskActivityTest extends FacePlayTestBase {
	private static final File CUT = new File(SDCARD, "faceplay/Tmp/mattingpic.png");

	@Test
	public void outlineAndOkWriteTheCutOut() throws Exception {
		File photo = writePhoto(new File(SDCARD, "DCIM/photo.jpg"), 300, 400);
		Intent result = cutOut(new Intent().putExtra("path", photo.getPath()).putExtra("style", 1));
		assertTrue(result.getBooleanExtra("mattingOK", false));
		assertDisc(BitmapFactory.decodeFile(CUT.getPath()));
		// a cut-out that can't be saved is not reported as done
		CUT.delete();
		CUT.getParentFile().delete();
		CUT.getParentFile().createNewFile();
		result = cutOut(new Intent().putExtra("path", photo.getPath()).putExtra("style", 1));
		assertFalse(result.getBooleanExtra("mattingOK", true));
	}

	@Test
	public void aPhotoTurnedAQuarterFitsTheSurfaceUpright() throws Exception {
		startsOpenCv();
		File photo = writePhoto(new File(SDCARD, "DCIM/turned.jpg"), 400, 300);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		MaskActivity mask = Robolectric.buildActivity(MaskActivity.class,
				new Intent().putExtra("path", photo.getPath())).setup().get();
		sizeSurface((SurfaceView) mask.findViewById(R.id.surfaceViewdraw), 320, 400);
		// The 400x300 photo tagged ROTATE_90 reads as 300 wide and 400 high; at the full 400 px
		// height it is centred on the 320 px surface at x (320-300)/2 = 10.
		assertEquals(300, mask.pic_w);
		assertEquals(400, mask.pic_h);
		assertEquals(10, mask.x_offset);
	}

	/** The 150 px disc, cropped close and transparent round it. */
	private static void assertDisc(Bitmap cut) {
		// The drawn disc has radius min(300,400)/4 = 75, so 150 px across; 148 to 189 allows for
		// an outline drawn slightly outside it.
		assertTrue(cut.getWidth() >= 148 && cut.getWidth() < 190);
		assertTrue(cut.getHeight() >= 148 && cut.getHeight() < 190);
		// The corner is transparent; the centre is opaque and still close to the drawn rgb(150,
		// 20, 20) after JPEG.
		assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
		int centre = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
		assertEquals(255, Color.alpha(centre));
		assertTrue(Color.red(centre) > 100 && Color.green(centre) < 60);
	}

	/** Opens the photo; helpShown > 0 sets how many visits have shown the help by itself. */
	private MaskActivity open(int helpShown) throws Exception {
		startsOpenCv();
		// With 0 the preference is left as it is, so a previous visit's count stays in force.
		if (helpShown > 0) {
			RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
					.putInt("maskHelpNum", helpShown).commit();
		}
		File photo = writePhoto(new File(SDCARD, "DCIM/photo.jpg"), 300, 400);
		MaskActivity mask = Robolectric.buildActivity(MaskActivity.class,
				new Intent().putExtra("path", photo.getPath()).putExtra("style", 1)).setup().get();
		sizeSurface((SurfaceView) mask.findViewById(R.id.surfaceViewdraw), 320, 400);
		return mask;
	}

	/** Hold at the first point, move through the others, lift. */
	private static void stroke(View sv, float... xy) throws Exception {
		touch(sv, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// The press is held and the looper idled before moving, the same way cutOut draws its
		// outline.
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 2; i < xy.length; i += 2) {
			touch(sv, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(sv, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	private static void circle(View sv, float cx, float cy, float r) throws Exception {
		float[] xy = new float[74];
		for (int i = 0; i < 74; i++) {
			// i / 2 gives both coordinates of a point the same angle: 37 points at 10 degree
			// steps, the last equal to the first, closing the circle.
			double a = Math.PI * (i / 2) / 18;
			xy[i] = i % 2 == 0 ? cx + r * (float) Math.cos(a) : cy + r * (float) Math.sin(a);
		}
		stroke(sv, xy);
	}

	private static Bitmap ok(MaskActivity mask) throws Exception {
		mask.findViewById(R.id.imageView_ok).performClick();
		idleUntil(mask::isFinishing);
		return BitmapFactory.decodeFile(CUT.getPath());
	}

	private static void okToasts(MaskActivity mask, String text) {
		ShadowToast.reset();
		mask.findViewById(R.id.imageView_ok).performClick();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertFalse(CUT.exists());
	}

	@Test
	public void tapAddsNothingAndLastUndoesOneStroke() throws Exception {
		MaskActivity mask = open(2);
		View sv = mask.findViewById(R.id.surfaceViewdraw);
		View last = mask.findViewById(R.id.imageView_last);
		// A tap with no movement adds no outline, so OK still toasts.
		touch(sv, MotionEvent.ACTION_DOWN, 100, 100);
		touch(sv, MotionEvent.ACTION_UP, 100, 100);
		okToasts(mask, "请抠图");
		stroke(sv, 100, 100, 120, 120, 140, 100);
		last.performClick();
		// The second undo, with nothing left to remove, leaves the outline empty as well.
		last.performClick();
		okToasts(mask, "请抠图");
		circle(sv, 160, 200, 90);
		// a second stroke out to the top corners, taking in plain ground
		stroke(sv, 300, 10, 20, 10);
		// Undoing the corner stroke leaves only the circle, so the cut-out is just the disc.
		last.performClick();
		assertDisc(ok(mask));
	}

	@Test
	public void twoFingersPanAndZoomUnderTheNextStroke() throws Exception {
		MaskActivity mask = open(2);
		View sv = mask.findViewById(R.id.surfaceViewdraw);
		// pan by (10, -40), then 1.5x about the disc's new centre (170, 160)
		float[][] gestures = { { 120, 200, 200, 200, 130, 160, 210, 160 },
				{ 130, 160, 210, 160, 130, 160, 250, 160 } };
		// Each gesture puts one finger down, then a second, moves both, and lifts them in reverse
		// order. The midpoint goes from (160, 200) to (170, 160), and the finger spacing from 80
		// to 120. The disc's on-screen radius of 75 becomes 112.5, and 135 is 1.2 times that,
		// matching cutOut.
		for (float[] g : gestures) {
			touch(sv, MotionEvent.ACTION_DOWN, g[0], g[1]);
			touch2(sv, MotionEvent.ACTION_POINTER_DOWN, g[0], g[1], g[2], g[3]);
			touch2(sv, MotionEvent.ACTION_MOVE, g[4], g[5], g[6], g[7]);
			touch2(sv, MotionEvent.ACTION_POINTER_UP, g[4], g[5], g[6], g[7]);
			touch(sv, MotionEvent.ACTION_UP, g[4], g[5]);
		}
		circle(sv, 170, 160, 135);
		assertDisc(ok(mask));
	}

	private static int margin(View help) {
		// Advances the looper clock by a second so a running slide of the help panel finishes
		// before the margin is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((LinearLayout.LayoutParams) help.getLayoutParams()).leftMargin;
	}

	@Test
	public void helpSlidesByItselfOnTwoVisitsAndOnTaps() throws Exception {
		MaskActivity mask = open(1);
		View help = mask.findViewById(R.id.imageView_help);
		// Parked off-screen past the left edge: a 480 px wide display gives -496.
		int parked = (int) (-mask.getResources().getDisplayMetrics().widthPixels * 1.035f);
		assertEquals(parked, margin(help));
		// In real time, longer than the delay before the help slides in by itself.
		Thread.sleep(2200);
		assertEquals(0, margin(help));
		help.performClick();
		assertEquals(parked, margin(help));
		mask.finish();
		// The first visit's count stays stored, and on this visit the help no longer comes in by
		// itself.
		mask = open(0);
		help = mask.findViewById(R.id.imageView_help);
		Thread.sleep(2200);
		assertEquals(parked, margin(help));
		help.performClick();
		assertEquals(0, margin(help));
		// While the help is shown, OK shows no toast and writes no file.
		okToasts(mask, null);
		help.performClick();
		assertEquals(parked, margin(help));
		okToasts(mask, "请抠图");
	}
}
