/*
 * Checks FinishActivity, opened with a 200x240 photo under faceplay/Production as productionpath,
 * plus a personORlovers value. The tests cover a caption that changes on tap, and saving a copy to
 * faceplay/Zhipin once with a media-scanner broadcast. They also cover a failed save when the
 * storage root is a plain file, sharing through a chooser, the slider's release threshold, and the
 * two tip buttons.
 */
package com.dranotor.faceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dranotor.faceplay.text.TTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FinishActivityTest extends FacePlayTestBase {

	/**
	 * Kept so the slider test can compare the productionpath it hands on.
	 */
	private File picture;

	private FinishActivity open(int personORlovers) throws Exception {
		picture = writePhoto(new File(SDCARD, "faceplay/Production/faceplay_1.jpg"), 200, 240);
		Intent intent = new Intent().putExtra("productionpath", picture.getPath())
				.putExtra("personORlovers", personORlovers);
		return Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
	}

	private static File[] works() {
		// listFiles gives null while the folder does not exist, so before any save this returns an
		// empty array instead.
		File[] files = new File(SDCARD, "faceplay/Zhipin").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void showsACaptionAndATapGivesAnother() throws Exception {
		FinishActivity finish = open(1);
		TextView caption = (TextView) finish.findViewById(R.id.textView_finish_zhipin);
		assertTrue(caption instanceof TTextView);
		String first = caption.getText().toString();
		assertFalse(first.isEmpty());
		// Taps up to 50 times and stops at the first change, since a tap may give the same caption
		// again.
		for (int i = 0; i < 50 && first.equals(caption.getText().toString()); i++) {
			caption.performClick();
		}
		assertNotEquals(first, caption.getText().toString());
	}

	@Test
	public void saveWritesTheWorkOnceAndTellsTheMediaScanner() throws Exception {
		FinishActivity finish = open(2);
		File noStorage = new File(SDCARD, "plain");
		noStorage.createNewFile();
		// With a plain file as the storage root no folder can be made under it, so the save fails
		// with a toast.
		ShadowEnvironment.setExternalStorageDirectory(noStorage.toPath());
		finish.findViewById(R.id.imageView_save).performClick();
		idleUntil(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		finish.findViewById(R.id.imageView_save).performClick();
		// Read straight after the click, before idling, while the loading dialog is still the
		// latest one.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("正在生成...",
				((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
		idleUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
		File[] saved = works();
		assertEquals(1, saved.length);
		// Name pattern: zhipin_, then groups of 8 and 6 digits, then .jpg.
		assertTrue(saved[0].getName().matches("zhipin_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(saved[0].length() > 0);
		// Index 0 must be the scan for the saved file, so the failed save sent nothing before it.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());

		// A second save only toasts and writes no second file.
		finish.findViewById(R.id.imageView_save).performClick();
		assertEquals("已保存！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, works().length);
	}

	@Test
	public void shareWritesTheWorkAndOpensTheChooser() throws Exception {
		FinishActivity finish = open(1);
		finish.findViewById(R.id.imageView_share).performClick();
		idleUntil(() -> shadowOf(finish).peekNextStartedActivity() != null);
		Intent chooser = nextStarted(finish);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(works()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sliderPast60PercentOpensTheProductChooser() throws Exception {
		FinishActivity finish = open(1);
		View slide = finish.findViewById(R.id.relativeLayout_slidetouch);
		// A drag to half the width starts nothing, and the thumb snaps back to 0.
		drag(slide, 10, 20, 10 + slide.getWidth() * 0.5f, 20);
		assertEquals(null, nextStarted(finish));
		assertEquals(0f, finish.findViewById(R.id.imageView_main_slide).getTranslationX(), 0);
		touch(slide, MotionEvent.ACTION_DOWN, 10, 20);
		touch(slide, MotionEvent.ACTION_MOVE, 10 + slide.getWidth() * 0.5f, 20);
		// The move stops at 0.5, but the release at 0.65 is past 60 percent, so the release point
		// alone opens the chooser.
		touch(slide, MotionEvent.ACTION_UP, 10 + slide.getWidth() * 0.65f, 20);
		Intent started = nextStarted(finish);
		assertEquals(ProductionChooseActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(picture.getPath(), started.getStringExtra("productionpath"));
	}

	@Test
	public void leftTipsOpensTheGalleryAndTopTipsGoesBack() throws Exception {
		FinishActivity finish = open(1);
		finish.findViewById(R.id.imageView_left_tips).performClick();
		assertEquals(VipActivity.class.getName(), nextStarted(finish).getComponent().getClassName());
		finish.findViewById(R.id.imageView_tips_top).performClick();
		assertTrue(finish.isFinishing());
	}
}
