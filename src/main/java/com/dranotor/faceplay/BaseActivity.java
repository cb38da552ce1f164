package com.dranotor.faceplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * Base of the app's screens: the beta mark and the media scan of saved pictures.
 */
public class BaseActivity extends Activity {

	/**
	 * Shows the beta mark (内测) over the top right of the current content. Call it after each
	 * setContentView, which clears the content and the mark with it.
	 */
	public void showNeice() {
		ImageView neice = new ImageView(this);
		neice.setImageResource(R.drawable.neice);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		addContentView(neice, params);
	}

	/**
	 * Tells the media scanner about a picture saved in folder, so the gallery shows it.
	 */
	public void scanPicture(File folder, File file) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(folder, file.getName())));
		sendBroadcast(intent);
	}
}
