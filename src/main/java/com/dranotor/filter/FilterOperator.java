package com.dranotor.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FilterOperator {

	/**
	 * Grey tones of src with strength threshold (0 to 2: 1 keeps the tones, higher lightens, lower
	 * darkens); tones above baise (the white level, 0 to 1) turn white. Alpha is kept.
	 * invert gives the negative of the result.
	 */
	public static Bitmap FilterStyle32(Bitmap src, float threshold, float baise, boolean invert) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			double tone = Math.pow(ImageProcess.grey(pixels[i]) / 255.0, 1.0 / threshold);
			if (tone > baise) {
				tone = 1;
			}
			int g = (int) Math.round(tone * 255);
			if (invert) {
				g = 255 - g;
			}
			pixels[i] = Color.argb(Color.alpha(pixels[i]), g, g, g);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Two tones: pixels whose grey level (0 to 255) is under threshold turn black, the others
	 * white. Alpha is kept.
	 */
	public static Bitmap FilterStyle1(Bitmap src, int threshold) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int g = ImageProcess.grey(pixels[i]) < threshold ? 0 : 255;
			pixels[i] = Color.argb(Color.alpha(pixels[i]), g, g, g);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
