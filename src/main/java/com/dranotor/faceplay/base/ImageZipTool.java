package com.dranotor.faceplay.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageZipTool {
	/**
	 * CreateZipImage,根据路径缩放到指定大小
	 * @param bigfilename
	 * 		将要压缩的图片
	 * @param smallfilename
	 * 		压缩之后产生的新的文件
	 * @param after_h
	 * 	   目标的高
	 */
	public static void CreateZipImage1(String bigfilename,String smallfilename,int after_h){
	
			// Determine image size of pic
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth/outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bigfilename, opts);
			final int w=opts.outWidth;//获得图片的宽，高
			final int h=opts.outHeight;
			// The width keeps the aspect ratio. For example, a 3000x4000 image with after_h 800
			// gets width 600.
			int after_w=(int)((float)w/(float)h*after_h);
		
			Log.e("after_w"," "+after_w);
			// Load pic with inSampleSize
			opts.inJustDecodeBounds = false;

			// The sample size is the floored height ratio, 4000/800 = 5. The decoder may round it
			// down to a power of two, so createScaledBitmap sets the exact size.
			int scale = (int)((float)h/after_h);
			// An image shorter than the target gives a ratio of 0. It is forced to 1, so the image
			// is scaled up.
			if(scale<=0)
				scale = 1;
			opts.inSampleSize = scale;
			Bitmap head_pic_bmp=BitmapFactory.decodeFile(bigfilename, opts);
			
			
			Bitmap bmRet = Bitmap.createScaledBitmap( head_pic_bmp, after_w, after_h, false);

			final File vMaterialDirPath = new File(smallfilename);
			if(!vMaterialDirPath.exists()) {
				File vDirPath = vMaterialDirPath.getParentFile();
				if(!vDirPath.exists()){
					vDirPath.mkdirs();
				}
				
			}

			try
			{
				
				// The JPEG is written at quality 100. The stream is closed whether or not compress
				// succeeds.
				vMaterialDirPath.createNewFile();
					FileOutputStream out = new FileOutputStream(vMaterialDirPath);
					try {
						if(bmRet.compress(Bitmap.CompressFormat.JPEG, 100, out))
						{
							out.flush();
						}
					} finally {
						out.close();
					}
			}
			catch (Exception e)
			{
				Log.e("CreateZipImage","Exception "+ e.getMessage());
			}

			// Only the intermediate decode is recycled. bmRet is not recycled.
			head_pic_bmp.recycle();		//回收资源
		
	}
	
	
	/**
	 * CreateZipImage,根据路径缩放到指定大小,返回bitmap对象
	 * @param  imgPath，图片路径
	 * @param	max,图片缩放标准值：长边不超过max
	 */
	public static Bitmap CreateZipImage2(String imgPath, int max) {
		
		Log.e("CreateZipImage2", ""+imgPath);
		
		int w=0;
		int h=0;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opts);
		// The long side is capped at max: 4000x3000 with max 1000 gives 1000x750. Smaller images
		// keep their size.
		if(opts.outWidth >= opts.outHeight){
			/************* 确立w，h值 *********/
			if(opts.outWidth > max){
				w = max;
				h = (int)((float)opts.outHeight/opts.outWidth*w);
			}
			else{
				h = opts.outHeight;
				w = opts.outWidth;
			}
		}
		else{
			if(opts.outHeight > max){
				h = max;
				w = (int)((float)opts.outWidth/opts.outHeight*h);
			}
			else{
				h = opts.outHeight;
				w = opts.outWidth;
			}
		}
		
		
		// Load pic with inSampleSize
		opts.inJustDecodeBounds = false;
		// Sampling follows the height ratio: 3000/750 gives 4.
		int scale = (int)((float)opts.outHeight/h);
		if(scale<=0)
			scale = 1;
		opts.inSampleSize = scale;
		Bitmap srcBmp = BitmapFactory.decodeFile(imgPath, opts);	
		// A file that can't be decoded gives null, which the callers check.
		if(srcBmp == null)
			return null;
		Bitmap bmRet = Bitmap.createScaledBitmap(srcBmp, w, h, false);
		// createScaledBitmap returns srcBmp itself when it already has the size.
		if(bmRet != srcBmp)
			srcBmp.recycle();

		return bmRet;
	}
	
	

}
