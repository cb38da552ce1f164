/*
 * Image cut-out helpers built on Android bitmaps and OpenCV. One clears every pixel a path does
 * not cover. Another turns a path into a foreground/background label mask, refines it with GrabCut
 * at half size, scales the result back and crops the source to the kept pixels. The last runs
 * GrabCut from an inset rectangle and returns the label mask as a grey image. Each works on
 * ARGB_8888 copies and returns a new bitmap.
 */
package com.dranotor.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class MaskOperator {

	
	//can't perfectly mask out fg
	public static Bitmap MaskBitmap(Bitmap bmp, Path path){
		int width = bmp.getWidth(); 
		int height = bmp.getHeight();
		Bitmap maskbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(maskbitmap);
		Paint paint = new Paint();
		// The alpha only has to be non-zero: the loop below tests for alpha 0, so pixels the path
		// leaves transparent are cleared in the copy and all others keep their colour.
		paint.setARGB(150, 255, 255 ,0);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		int pixels_trim[] = new int[width * height]; 
		maskbitmap.getPixels(pixels_trim, 0, width, 0, 0, width, height);
		
		int pixels_origin[] = new int[width * height]; 
		Bitmap savemaskbitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
		savemaskbitmap.getPixels(pixels_origin, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; i++){
			for (int k = 0; k < width; k++){
				int pixColor_trim_inside = pixels_trim[width * i + k];
				if (Color.alpha(pixColor_trim_inside) == 0){
					pixels_origin[width *i + k] = Color.argb(0, 0 ,0, 0);
				}
			}
		}
		savemaskbitmap.setPixels(pixels_origin, 0, width, 0, 0, width, height);
		return savemaskbitmap;
	}
	
	/**
	 * Returns null when no pixel survives; otherwise the result is cropped to the bounding box of
	 * the kept pixels.
	 */
	public static Bitmap MattingBitmap(Bitmap bmpSrc ,Path path){
		int width = bmpSrc.getWidth(); 
		int height = bmpSrc.getHeight();
		Log.e("CreateTrimap", "bmpSrc" + " " + width + " " + height);
		Bitmap maskbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(maskbitmap);
		Paint paint = new Paint();
		
		//foreground
		paint.setARGB(255, 255, 255 ,255);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		
		//draw stroke of image
		Paint paint1 = new Paint();
		paint1.setARGB(255, 158, 158 ,158);
		paint1.setStyle(Paint.Style.STROKE);
		// The 40 px stroke is centred on the path, so it forms a band half inside and half outside
		// the fill; its colour is not white, so it becomes probable foreground.
		paint1.setStrokeWidth(40);
		canvas.drawPath(path, paint1);
		
		//save canvas state
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		//resize
		maskbitmap = Bitmap.createScaledBitmap(maskbitmap, width / 2, height / 2, true); 
		width = maskbitmap.getWidth(); 
		height = maskbitmap.getHeight();
		Log.e("CreateTrimap", "maskbitmap" + " " + width + " " + height);
		int[] pixelsMask = new int[width * height]; 
		double[] pixelsMaskdouble = new double[width * height];
		maskbitmap.getPixels(pixelsMask, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; i++){
			for (int k = 0; k < width; k++){
				int pixColor = pixelsMask[width * i + k];
				if (Color.alpha(pixColor) == 0){
					pixelsMaskdouble[width * i + k] = Imgproc.GC_BGD;
				}
				else {
					// Bilinear scaling blends edges, so only pixels that are still exactly opaque
					// white become sure foreground. Other non-transparent pixels, blended ones
					// included, become probable foreground.
					if (pixColor == Color.WHITE)
						pixelsMaskdouble[width * i + k] = Imgproc.GC_FGD;
					else
						pixelsMaskdouble[width * i + k] = Imgproc.GC_PR_FGD;
				}
			}
		}	
		
		//begin to deal with input image
		Bitmap bmp = bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap bmpScale = Bitmap.createScaledBitmap(bmp, width, height, false);
		Mat imgScale = new Mat();
		Utils.bitmapToMat(bmpScale, imgScale);
		
		int r = imgScale.rows();
		int c = imgScale.cols();
		
		Point p1 = new Point(c / 5, r / 5);
		// For a 200 x 300 image this gives corners (40, 60) and (180, 240).
		Point p2 = new Point(c - c / 10, r - r / 5);
		Rect rect = new Rect(p1, p2);
		
		
		Mat mask = new Mat(r, c, CvType.CV_8UC1);
		// The double labels 0, 1 and 3 are stored as bytes in the single-channel mask, whose rows
		// and columns match the scaled image.
		mask.put(0, 0, pixelsMaskdouble);
		Mat fgdModel = new Mat();
		Mat bgdModel = new Mat();
		Mat imgC3 = new Mat();
		
		Imgproc.cvtColor(imgScale, imgC3, Imgproc.COLOR_RGBA2RGB);
		Imgproc.grabCut(imgC3, mask, rect, bgdModel, fgdModel, 2, Imgproc.GC_EVAL);
		// Scaling by 100 turns labels into grey levels: background 0 stays 0, sure foreground 1
		// becomes 100, probable background 2 becomes 200, and probable foreground 3 gives 300,
		// which saturates at 255.
		Core.convertScaleAbs(mask, mask, 100, 0);
		Imgproc.cvtColor(mask, mask, Imgproc.COLOR_GRAY2RGBA);
		
		Bitmap maskout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mask, maskout);	
		
		int[] pixelsMaskG = new int[width * height]; 		
		maskout.getPixels(pixelsMaskG, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; i++){
			for (int k = 0; k < width; k++){
				
				int pixColorMaskG = pixelsMaskG[width * i + k];
				
				//deal with alpha
				if ((Color.red(pixColorMaskG) == 255 || Color.red(pixColorMaskG) == 100))
				{
					if (Color.red(pixColorMaskG) == 100)
						pixelsMaskG[width * i + k] = Color.argb(255, 255, 255, 255);
				}
				else
					pixelsMaskG[width * i + k] = Color.argb(0, 0,0,0);	
			}
		}
		maskout.setPixels(pixelsMaskG, 0, width, 0, 0, width, height);
		maskout = Bitmap.createScaledBitmap(maskout, width * 2, height * 2, true); 
		
		//init 
		width = maskout.getWidth();
		height = maskout.getHeight();
		
		//reinit mask
		pixelsMaskG = new int[width * height]; 
		maskout.getPixels(pixelsMaskG, 0, width, 0, 0, width, height);
		
		int pixels[] = new int[width * height]; 
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		
		// The starts are outside the image so that the first kept pixel replaces them. If nothing
		// is kept, x_start stays above x_end and null is returned.
		int x_start = width + 1;//at least
		int x_end = -1;//at least
		int y_start = height + 1;//at least 
		int y_end = -1;//at least
		for (int i = 0; i < height; i++){
			for (int k = 0; k < width; k++){

				int pixColorMaskG = pixelsMaskG[width * i + k];
				
				// After the 2x bilinear upscale, only pixels whose red is still exactly 255 are
				// kept, and the last two columns are always cleared.
				if (Color.red(pixColorMaskG) != 255 || (k == width - 1) || (k == width - 2))
					pixels[width * i + k] = Color.argb(0, 0,0,0);
				else //find x,y
				{
					if (k < x_start) x_start = k;
					if (k > x_end) x_end = k;
					if (i < y_start) y_start = i;
					if (i > y_end) y_end = i;
				}
			}
		}
		
		Bitmap bmp2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp2.setPixels(pixels, 0, width, 0, 0, width, height);
		Mat mat_beforecut = new Mat(); 		
		Utils.bitmapToMat(bmp2, mat_beforecut);
		
		if (x_start > x_end)
			return null;
		//OpenCV cut: the bounds are kept pixels, the ends of submat are exclusive
		Mat mat_aftercut = mat_beforecut.submat(y_start, y_end + 1, x_start, x_end + 1);
		// Width and height add one because both bounds are inclusive, so x from 10 to 19 gives 10
		// columns.
		bmp2 = Bitmap.createBitmap(x_end - x_start + 1, y_end - y_start + 1, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat_aftercut, bmp2);	
		
		return bmp2;

	}
	
	
	/**
	 * Runs one GrabCut iteration seeded from a rectangle inset by a tenth on each side, so 640 x
	 * 480 uses (64, 48) to (576, 432). Returns the label mask scaled by 100 and saturated, giving
	 * grey levels 0, 100, 200 and 255.
	 */
	public static Bitmap drawContours(Bitmap bmp, int threshold) {
		Bitmap bmp2 = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Mat img = new Mat();
		Utils.bitmapToMat(bmp2, img);
		
		int r = img.rows();
		int c = img.cols();
		
		Point p1 = new Point(c / 10, r / 10);
		Point p2 = new Point(c - c / 10, r - r / 10);
		Rect rect = new Rect(p1, p2);
		
		Mat mask = new Mat();
		Mat fgdModel = new Mat();
		Mat bgdModel = new Mat();
		Mat imgC3 = new Mat();
		
		Imgproc.cvtColor(img, imgC3, Imgproc.COLOR_RGBA2RGB);
		Log.e("drawContours", "start");
		Imgproc.grabCut(imgC3, mask, rect, bgdModel, fgdModel, 1, Imgproc.GC_INIT_WITH_RECT);
		Log.e("drawContours", "end");
		
		Core.convertScaleAbs(mask, mask, 100, 0);
		Imgproc.cvtColor(mask, mask, Imgproc.COLOR_GRAY2RGBA);
		Utils.matToBitmap(mask, bmp2);
		
		return bmp2;
	}
	
	
}
