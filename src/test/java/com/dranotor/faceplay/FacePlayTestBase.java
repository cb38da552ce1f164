package com.dranotor.faceplay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The host's part for every test: one mounted storage folder, the main looper, touches, surface
 * sizes, and photos as a camera or gallery would leave them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FacePlayTestBase {
	/** One folder for all tests: the app fixes its paths in static fields when a class loads. */
	protected static final File SDCARD = new File(System.getProperty("user.dir"), "target/sdcard");

	@Before
	public void mountStorage() {
		deleteTree(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** Runs the main looper until cond holds (tasks and timers post to it from other threads). */
	protected static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A press at (x0, y0) moved to (x1, y1) in steps, then released there. */
	protected static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 5; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** A two-finger event; action is ACTION_POINTER_DOWN, ACTION_MOVE or ACTION_POINTER_UP. */
	protected static void touch2(View v, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] xy = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i][0];
			coords[i].y = xy[i][1];
		}
		int a = action == MotionEvent.ACTION_MOVE ? action
				: action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		MotionEvent e = MotionEvent.obtain(0, 0, a, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The host gives a SurfaceView its size through its holder's callbacks. */
	protected static void sizeSurface(SurfaceView sv, int w, int h) {
		shadowOf(sv).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, w, h);
	}

	/** A photo: a dark red disc on a plain light ground. */
	protected static File writePhoto(File file, int w, int h) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(230, 230, 210));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(150, 20, 20));
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 4f, paint);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** Starts the app as a launcher does: the manifest's MAIN/LAUNCHER entry. */
	protected static ActivityController<? extends Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		return Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup();
	}

	/** The app loads OpenCV when it starts: IndexActivity's static block. */
	protected static void startsOpenCv() throws Exception {
		Class.forName(IndexActivity.class.getName());
	}

	/**
	 * The user's part in MaskActivity: its surface sized, an outline drawn round the photo's disc
	 * (hold, then move), OK; returns the result it hands back.
	 */
	protected static Intent cutOut(Intent maskIntent) throws Exception {
		startsOpenCv();
		MaskActivity mask = Robolectric.buildActivity(MaskActivity.class, maskIntent).setup().get();
		SurfaceView sv = (SurfaceView) mask.findViewById(R.id.surfaceViewdraw);
		sizeSurface(sv, 320, 400);
		float cx = mask.x_offset + mask.pic_w / 2f;
		float cy = mask.y_offset + mask.pic_h / 2f;
		float r = Math.min(mask.pic_w, mask.pic_h) / 4f * 1.2f;
		touch(sv, MotionEvent.ACTION_DOWN, cx + r, cy);
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 1; i <= 36; i++) {
			double a = Math.PI * 2 * i / 36;
			touch(sv, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a));
		}
		touch(sv, MotionEvent.ACTION_UP, cx + r, cy);
		mask.findViewById(R.id.imageView_ok).performClick();
		idleUntil(mask::isFinishing);
		return shadowOf(mask).getResultIntent();
	}

	/** The gallery's content provider: answers a MediaStore query with the photo's path. */
	public static class Gallery extends ContentProvider {
		static String path;

		/** Registers the gallery with photo as its one picture; returns the picture's Uri. */
		static Uri holding(File photo) {
			path = photo.getPath();
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
			return Uri.parse("content://media/external/images/media/1");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
