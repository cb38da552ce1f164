/*
 * Drives EditDoubleActivity under Robolectric through the two-face flow. A horizontal slide on the
 * chooser opens the gallery or the camera. The returned photo goes to MaskActivity through cutOut,
 * and the cut-out comes back as face1 or face2. The helpers open the activity with style 31 on a
 * 320x400 surface, turn a slide into the next started Intent, and idle the main looper until a
 * face is placed and the loading dialog has closed. The first test flips and recolours the second
 * face, then checks the saved board's pixels. The second covers missing faces, short or cancelled
 * slides and an undecodable cut-out.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

public class EditDoubleActivityTest extends FacePlayTestBase {

	/**
	 * The style extra must be 31, because cutOutAndWait checks that MaskActivity receives the same
	 * value; the 320x400 surface is the size underFace's 1.5 scale assumes.
	 */
	private static EditDoubleActivity open() {
		EditDoubleActivity a = Robolectric.buildActivity(EditDoubleActivity.class,
				new Intent().putExtra("style", 31)).setup().get();
		sizeSurface((SurfaceView) a.findViewById(R.id.surfaceViewdraw), 320, 400);
		return a;
	}

	/**
	 * toFromCentre is a fraction of the slider's width, measured from its centre: on a 1000 px
	 * slider, -0.32 drags from x 500 to 180. Returns null when the slide starts nothing.
	 */
	private static Intent slide(EditDoubleActivity a, float toFromCentre) {
		View s = a.findViewById(R.id.relativeLayout_slidetouch);
		float cx = s.getWidth() / 2f, cy = s.getHeight() / 2f;
		drag(s, cx, cy, cx + toFromCentre * s.getWidth(), cy);
		return nextStarted(a);
	}

	private static void cutOutAndWait(EditDoubleActivity a, BooleanSupplier placed) throws Exception {
		Intent mask = nextStarted(a);
		assertEquals(MaskActivity.class.getName(), mask.getComponent().getClassName());
		assertEquals(31, mask.getIntExtra("style", -1));
		// The Dialog is read right after the result is delivered, so the wait below can require
		// both a placed face and that same dialog closed.
		shadowOf(a).receiveResult(mask, Activity.RESULT_OK, cutOut(mask));
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> placed.getAsBoolean() && !loading.isShowing());
	}

	private static void ok(EditDoubleActivity a, String toast) {
		a.findViewById(R.id.imageView_ok).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * 0 while the help is shown, negative once it has slid away.
	 */
	private static int margin(View help) {
		return ((LinearLayout.LayoutParams) help.getLayoutParams()).leftMargin;
	}

	private static boolean isGrey(int c) {
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.alpha(c) == 255;
	}

	/** The saved board's pixel under a face's centre: the surface shows board x 240..720 at 1.5 px per px. */
	private static int underFace(Bitmap png, Bitmap face, int left, int top, int w) {
		// The height follows the face's aspect ratio: a 100x150 face drawn 80 wide is 120 high, so
		// its centre (left+40, top+60) maps to board pixel (240 + 1.5*(left+40), 1.5*(top+60)).
		float h = (float) w * face.getHeight() / face.getWidth();
		return png.getPixel((int) (240 + 1.5f * (left + w / 2f)), (int) (1.5f * (top + h / 2)));
	}

	@Test
	public void galleryGirlCameraBoyFlipColourAndSave() throws Exception {
		EditDoubleActivity a = open();
		// A leftward slide of -0.32 opens the gallery; the rightward 0.32 below opens the camera.
		Intent pick = slide(a, -0.32f);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File girl = writePhoto(new File(SDCARD, "DCIM/girl.jpg"), 300, 400);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.holding(girl)));
		cutOutAndWait(a, () -> a.face1_bmp_show != null);
		ok(a, "请添加男生头像");
		View help = a.findViewById(R.id.imageView_help);
		// After the OK toast the help slides in by itself; a tap must then park it again.
		idleUntil(() -> margin(help) == 0);
		help.performClick();
		idleUntil(() -> margin(help) < 0);

		// Selecting this slot makes the next cut-out fill face2 rather than face1.
		a.findViewById(R.id.imageView_b).performClick();
		Intent camera = slide(a, 0.32f);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data, so the photo is written to the EXTRA_OUTPUT path,
		// where the activity has to read it.
		writePhoto(new File(out.getPath()), 400, 300);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		cutOutAndWait(a, () -> a.face2_bmp_show != null);

		Bitmap before = a.face2_bmp_show;
		a.findViewById(R.id.imageView_tool_fanzhuan).performClick();
		int w = before.getWidth(), h = before.getHeight();
		// Every 7th pixel of the middle row is sampled; a mirror moves pixel x to w-1-x.
		for (int x = 0; x < w; x += 7) {
			assertEquals(before.getPixel(x, h / 2), a.face2_bmp_show.getPixel(w - 1 - x, h / 2));
		}
		before = a.face2_bmp_show;
		a.findViewById(R.id.imageView_tool_color).performClick();
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.surfaceViewdraw);
		// An upward drag of 60 px at x of about 267, in the right part of the 320 px surface; the
		// colour work ends when coloring turns false.
		drag(sv, 160 + 320 / 3f, 200, 160 + 320 / 3f, 140);
		idleUntil(() -> !a.coloring);
		int c0 = before.getPixel(w / 2, h / 2), c1 = a.face2_bmp_show.getPixel(w / 2, h / 2);
		// Both pixels stay grey but at a different level, so the drag changed the tone, not the
		// hue.
		assertTrue(isGrey(c0) && isGrey(c1));
		assertNotEquals(c0, c1);

		// With storage unmounted, OK only toasts; after remounting, the save runs off the main
		// thread, so the test idles until FinishActivity is started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.imageView_ok).performClick();
		idleUntil(() -> "没有存储卡，保存失败！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.imageView_ok).performClick();
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent finish = nextStarted(a);
		assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
		// 2 marks the two-face screen.
		assertEquals(2, finish.getIntExtra("personORlovers", -1));
		File saved = new File(finish.getStringExtra("productionpath"));
		assertEquals(new File(SDCARD, "faceplay/Production"), saved.getParentFile());
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		// Fixed board colours at two points, checked exactly because PNG is lossless.
		assertEquals(Color.rgb(68, 125, 153), png.getPixel(100, 600));
		assertEquals(Color.rgb(224, 229, 91), png.getPixel(270, 600));
		int g = underFace(png, a.face1_bmp_show, a.face1_offset_left, a.face1_offset_top, a.face1_size_w);
		int b = underFace(png, a.face2_bmp_show, a.face2_offset_left, a.face2_offset_top, a.face2_size_w);
		assertTrue(isGrey(g) && isGrey(b));
		// A tolerance of 3 on red allows for the 1.5x scaling between the face bitmap and the
		// board.
		assertEquals(Color.red(c1), Color.red(b), 3);
	}

	@Test
	public void okWithAFaceMissingToastsAndAShortOrCancelledSlideDoesNothing() throws Exception {
		EditDoubleActivity a = open();
		// With no face placed, OK names the first face before anything else.
		ok(a, "请添加女生头像");
		// A 0.2 slide is too short: nothing starts and the thumb returns to 0.
		assertNull(slide(a, 0.2f));
		assertEquals(0f, a.findViewById(R.id.imageView_main_slide).getTranslationX(), 0);
		a.findViewById(R.id.imageView_b).performClick();
		// Even with the second slot selected, the missing first face is reported.
		ok(a, "请添加女生头像");
		Intent camera = slide(a, 0.32f);
		// A cancelled camera starts no cut-out and leaves the chooser on screen.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.picchooselay).getVisibility());
		// a cut-out that can't be decoded: two toasts, no face, the chooser again
		Intent pick = slide(a, -0.32f);
		File photo = writePhoto(new File(SDCARD, "DCIM/boy.jpg"), 300, 400);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.holding(photo)));
		// An empty mattingpic.png at the path MaskActivity writes makes decoding fail even though
		// the result says mattingOK.
		File cut = new File(SDCARD, "faceplay/Tmp/mattingpic.png");
		cut.getParentFile().mkdirs();
		new FileOutputStream(cut).close();
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().putExtra("mattingOK", true));
		idleUntil(() -> "可能不大适合".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("无效图片！"));
		assertNull(a.face2_bmp_show);
		assertEquals(View.VISIBLE, a.findViewById(R.id.picchooselay).getVisibility());
	}
}
