/*
 * Stand-in for OpenCV's Android-only org.opencv.android.Utils, whose native code can't run on
 * this host. Plain Java with the two calls the app makes: ARGB_8888 bitmaps to and from CV_8UC4
 * (RGBA) Mats, a submat among them.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] data = new byte[width * height * 4];
		for (int i = 0; i < pixels.length; i++) {
			data[i * 4] = (byte) Color.red(pixels[i]);
			data[i * 4 + 1] = (byte) Color.green(pixels[i]);
			data[i * 4 + 2] = (byte) Color.blue(pixels[i]);
			data[i * 4 + 3] = (byte) Color.alpha(pixels[i]);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, data);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int width = mat.cols();
		int height = mat.rows();
		byte[] row = new byte[width * 4];
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Row by row, so a submat's rows are read from their place in the parent.
			mat.get(y, 0, row);
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = Color.argb(row[x * 4 + 3] & 0xff, row[x * 4] & 0xff,
						row[x * 4 + 1] & 0xff, row[x * 4 + 2] & 0xff);
			}
		}
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
