package com.dranotor.faceplay.addition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 
 *@class AdditionObj.java
 *@description 圖片的附加物类，眼睛，头发等，用图片表示，故用AdditionObj表示,并赋于相关属性化
 */
public class AdditionObj {

	
	private Bitmap bitmap;
	private Matrix matrix;
	
	
	public AdditionObj(Context context,int id){
		
		bitmap = BitmapFactory.decodeResource(context.getResources(),id);
		matrix = new Matrix();
	}
	
	//画出该物体
	public void drawObj(Canvas canvas){
		
		canvas.drawBitmap(bitmap, matrix,null);
	}
	
	//旋转
	public void rotateObj(float degrees){
		
		// Turns the object in place, about where the matrix puts the bitmap's centre.
		float[] center = {bitmap.getWidth()/2f, bitmap.getHeight()/2f};
		matrix.mapPoints(center);
		matrix.postRotate(degrees, center[0], center[1]);
	}
	
	//初始化移动位置
	public void initTranslateObj(float x,float y){
		
		matrix.setTranslate(x, y);
	}
	
	
	//位移
	public void translateObj(float x,float y){
		
		// Moves the bitmap's centre to (x,y) and keeps any rotation: an unrotated 100x60 at
		// (200,150) has its top-left at (150,120).
		float[] center = {bitmap.getWidth()/2f, bitmap.getHeight()/2f};
		matrix.mapPoints(center);
		matrix.postTranslate(x-center[0], y-center[1]);
	}
	
	//判断触屏点是否落在该物体上
	//落在物体上返回true
	public boolean checkTouch(float x,float y){
		
		// Only the translation is read, so the hit box is the unrotated bitmap rectangle. Its
		// right and bottom edges are excluded.
		float[] values = new float[9];
		matrix.getValues(values);
		float cx = values[Matrix.MTRANS_X];
		float cy = values[Matrix.MTRANS_Y];
		if(x >= cx && x < cx + bitmap.getWidth() && y >= cy && y < cy + bitmap.getHeight()){
			return true;
		}else{
			return false;
		}
	}
}
