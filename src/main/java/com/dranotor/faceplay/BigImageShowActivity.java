/*
 * Full-screen viewer that decodes the image file named by the "imagepath" extra into one ImageView
 * and closes the screen when that image is tapped.
 */
package com.dranotor.faceplay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class BigImageShowActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_imageshow);
		super.showNeice();
		String path=getIntent().getExtras().getString("imagepath");
		iv=(ImageView) findViewById(R.id.imageView_big_iamgeshow);
		// BitmapFactory returns null for a missing or non-image file, and the view then shows
		// nothing.
		Bitmap pic_bmp=BitmapFactory.decodeFile(path);
		iv.setImageBitmap(pic_bmp);
		iv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
	
	
}
