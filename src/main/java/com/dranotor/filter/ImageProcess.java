package com.dranotor.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

public class ImageProcess {

	/**
	 * Returns a mirrored copy: flag 0 mirrors left to right, any other value top to bottom.
	 */
	public static Bitmap reverseBitmap(Bitmap bmp, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			matrix.postScale(-1, 1);
		} else {
			matrix.postScale(1, -1);
		}
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	}

	/**
	 * Mean grey level, 0 to 1, of the opaque pixels (alpha above 0); 0 when there are none.
	 */
	public static double getBestThreshold(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		double sum = 0;
		int count = 0;
		for (int pixel : pixels) {
			if (Color.alpha(pixel) > 0) {
				sum += grey(pixel);
				count++;
			}
		}
		return count == 0 ? 0 : sum / count / 255;
	}

	/**
	 * Grey level 0 to 255 of a pixel.
	 */
	static int grey(int pixel) {
		return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
	}
}
