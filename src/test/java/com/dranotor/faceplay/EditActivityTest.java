/*
 * Runs EditActivity under Robolectric through a chain of helpers that must be called in order.
 * open starts the activity with a "style" extra and sizes the drawing surface. bringFace answers
 * the photo request and then the cut-out request, and waits until the chooser hides and the help
 * panel has slid in and back out. colourUp and facePixel read the face state that bringFace leaves
 * behind. ok presses OK, checks the FinishActivity intent and returns the decoded PNG, whose
 * pixels the tests compare at fixed spots and under the face centre.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class EditActivityTest extends FacePlayTestBase {
	/**
	 * Both fields are replaced by each open call, and every other helper reads them.
	 */
	private EditActivity edit;
	private SurfaceView sv;

	private void open(int style) {
		edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("style", style))
				.setup().get();
		sv = (SurfaceView) edit.findViewById(R.id.surfaceViewdraw);
		// facePixel converts from this surface width to the saved picture's width.
		sizeSurface(sv, 320, 400);
	}

	private void slide(float part) {
		View slide = edit.findViewById(R.id.relativeLayout_slidetouch);
		// Drags horizontally at y 20 from the strip's centre by part of its width; a negative part
		// goes left. With a width of 300 and part -0.35, the drag runs from 150 to 45.
		float c = slide.getWidth() / 2f;
		drag(slide, c, 20, c + part * slide.getWidth(), 20);
	}

	/** Brings a photo from the gallery (slide left) or the camera (right), cuts it out, places it. */
	private void bringFace(boolean gallery) throws Exception {
		slide(gallery ? -0.35f : 0.35f);
		Intent pick = nextStarted(edit);
		File photo = new File(SDCARD, "DCIM/p.jpg");
		Intent data = null;
		if (gallery) {
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// The gallery answer carries the photo as data. The camera answer carries nothing,
			// because the photo is written to the EXTRA_OUTPUT path the activity asked for.
			data = new Intent().setData(Gallery.holding(writePhoto(photo, 300, 400)));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			writePhoto(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 400);
		}
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, data);
		// After the photo comes in, the activity starts a second request for the cut-out, which
		// cutOut answers.
		Intent mask = nextStarted(edit);
		shadowOf(edit).receiveResult(mask, Activity.RESULT_OK, cutOut(mask));
		idleUntil(() -> edit.findViewById(R.id.picchooselay).getVisibility() == View.GONE);
		// the help slides in by itself after the first face; a tap on it slides it back
		View help = edit.findViewById(R.id.imageView_help);
		idleUntil(() -> ((MarginLayoutParams) help.getLayoutParams()).leftMargin == 0);
		help.performClick();
		idleUntil(() -> ((MarginLayoutParams) help.getLayoutParams()).leftMargin < 0);
	}

	/**
	 * Returns the share of visible pixels (alpha above 0) whose RGB is pure black, whatever their
	 * alpha. For example, 40 black pixels out of 100 visible gives 0.4.
	 */
	private static float black(Bitmap b) {
		int n = 0, k = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				int p = b.getPixel(x, y);
				n += Color.alpha(p) > 0 ? 1 : 0;
				k += Color.alpha(p) > 0 && (p & 0xffffff) == 0 ? 1 : 0;
			}
		}
		return (float) k / n;
	}

	/** The colour tool, then a drag up from its handle in steps of 15 px, each step refiltered. */
	private void colourUp(int steps) throws Exception {
		edit.findViewById(R.id.imageView_tool_color).performClick();
		// The handle sits at five sixths of the width and half the height, which is (266.7, 200)
		// on a 320x400 surface. Waiting on coloring lets each refilter finish before the next
		// move.
		float x = edit.surfaceview_w * 5 / 6f, y = edit.surfaceview_h / 2f;
		touch(sv, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < steps; i++) {
			touch(sv, MotionEvent.ACTION_MOVE, x, y -= 15);
			idleUntil(() -> !edit.coloring);
		}
		touch(sv, MotionEvent.ACTION_UP, x, y);
	}

	/** OK: the saved picture, checked to open FinishActivity with its path and personORlovers. */
	private Bitmap ok(int personORlovers) throws Exception {
		edit.findViewById(R.id.imageView_ok).performClick();
		// The activity finishes after saving, and the test waits for that before reading the
		// started intent.
		idleUntil(edit::isFinishing);
		Intent fin = nextStarted(edit);
		assertEquals(FinishActivity.class.getName(), fin.getComponent().getClassName());
		assertEquals(personORlovers, fin.getIntExtra("personORlovers", 0));
		File saved = new File(fin.getStringExtra("productionpath"));
		assertEquals(new File(SDCARD, "faceplay/Production"), saved.getParentFile());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bmp = BitmapFactory.decodeFile(saved.getPath(), opts);
		assertEquals("image/png", opts.outMimeType);
		return bmp;
	}

	/** The saved pixel under the centre of the face. */
	private int facePixel(Bitmap saved) {
		// The face bitmap's centre is mapped by matrix1 to surface coordinates, then scaled by
		// saved width over surface width. A 640-wide save of a 320-wide surface gives s = 2.
		float[] c = { edit.face1_bmp_show.getWidth() / 2f, edit.face1_bmp_show.getHeight() / 2f };
		edit.matrix1.mapPoints(c);
		float s = (float) saved.getWidth() / edit.surfaceview_w;
		return saved.getPixel((int) (c[0] * s), (int) (c[1] * s));
	}

	@Test
	public void thresholdStyleFromTheGallery() throws Exception {
		open(1);
		bringFace(true);
		Bitmap before = edit.face1_bmp_show;
		colourUp(3);
		// Three steps must raise the face's black share by more than 0.3.
		assertTrue(black(edit.face1_bmp_show) > black(before) + 0.3f);
		Bitmap saved = ok(1);
		assertEquals(Color.rgb(139, 153, 68), saved.getPixel(10, 10));
		assertEquals(Color.rgb(229, 91, 98), saved.getPixel(10, 630));
		assertEquals(Color.BLACK, facePixel(saved));
	}

	@Test
	public void style13FromTheCamera() throws Exception {
		open(13);
		bringFace(false);
		Bitmap before = edit.face1_bmp_show;
		colourUp(1);
		assertFalse(before.sameAs(edit.face1_bmp_show));
		Bitmap saved = ok(1);
		assertEquals(Color.rgb(68, 153, 89), saved.getPixel(10, 630));
		int face = facePixel(saved);
		// The face pixel must be grey-like, with red equal to blue, and a mid tone strictly
		// between 20 and 200.
		assertTrue(Color.red(face) == Color.blue(face) && Color.red(face) > 20 && Color.red(face) < 200);
	}

	@Test
	public void style14DecorationsAreDraggedAndSaved() throws Exception {
		open(14);
		bringFace(true);
		Matrix face = new Matrix(edit.matrix1);
		edit.findViewById(R.id.imageView_tool_scale).performClick();
		// With the scale tool selected, this drag across the surface must leave the face's matrix1
		// unchanged.
		drag(sv, 40, 40, 200, 340);
		assertEquals(face, edit.matrix1);
		Bitmap saved = ok(1);
		assertEquals(Color.rgb(0, 200, 83), saved.getPixel(300, 510));
		assertEquals(Color.rgb(229, 91, 173), saved.getPixel(60, 60));
		assertEquals(Color.rgb(106, 27, 154), saved.getPixel(60, 171));
		assertEquals(Color.BLACK, facePixel(saved));
	}

	@Test
	public void style32SavesForLoversOnceStorageIsBack() throws Exception {
		open(32);
		bringFace(true);
		// With storage removed, OK only shows a toast: nothing starts and the activity stays open.
		// Once storage is mounted again, the save passes personORlovers 2.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		edit.findViewById(R.id.imageView_ok).performClick();
		idleUntil(() -> "没有存储卡，保存失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(edit));
		assertFalse(edit.isFinishing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap saved = ok(2);
		assertEquals(Color.rgb(131, 32, 216), saved.getPixel(10, 630));
		assertEquals(Color.BLACK, facePixel(saved));
	}

	@Test
	public void withoutAPhotoNothingStartsAndOkAsksForAFace() throws Exception {
		open(1);
		// Slides of a quarter of the width start nothing; 0.35 does.
		slide(-0.25f);
		slide(0.25f);
		assertNull(nextStarted(edit));
		slide(-0.35f);
		shadowOf(edit).receiveResult(nextStarted(edit), Activity.RESULT_CANCELED, null);
		// With storage removed, the camera slide shows a toast instead of starting a request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		slide(0.35f);
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a cut-out that can't be decoded leaves no face and the chooser up
		slide(-0.35f);
		shadowOf(edit).receiveResult(nextStarted(edit), Activity.RESULT_OK,
				new Intent().setData(Gallery.holding(writePhoto(new File(SDCARD, "DCIM/p.jpg"), 300, 400))));
		// An empty file at the cut-out path, together with "mattingOK", makes the decode fail.
		File cut = new File(SDCARD, "faceplay/Tmp/mattingpic.png");
		cut.getParentFile().mkdirs();
		new FileOutputStream(cut).close();
		shadowOf(edit).receiveResult(nextStarted(edit), Activity.RESULT_OK, new Intent().putExtra("mattingOK", true));
		idleUntil(() -> "可能不大适合".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(edit));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.picchooselay).getVisibility());
		// Without a face, OK asks for one and neither saves nor finishes.
		edit.findViewById(R.id.imageView_ok).performClick();
		assertEquals("请添加头像", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(edit));
		assertFalse(edit.isFinishing());
	}
}
