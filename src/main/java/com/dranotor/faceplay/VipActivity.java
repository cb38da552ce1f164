/*
 * Shows one of two layouts and switches between them on a button click or a vertical swipe on the
 * background image. In the gallery layout, up to four thumbnails show the newest .jpg files from a
 * folder on external storage. isGallery picks the layout, and loadContentView rebuilds the views
 * after every switch. Thumbnails are decoded only while their field is null and are then kept, so
 * later switches back reuse them. Tapping a thumbnail opens BigImageShowActivity with that file's
 * path.
 */
package com.dranotor.faceplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class VipActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{
	
	/**
	 * True shows activity_vip with thumbnails and false shows activity_vip_zhipin; every change is
	 * followed by loadContentView.
	 */
	private boolean isGallery=true;
	private static final String productionPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/faceplay/Zhipin/";	/////精选的路径
	/**
	 * Sorted so the newest file is last; thumbnails and JumpBig both count back from the end.
	 */
	private List<String>  productionListPath;
	private ImageView bg;
	/**
	 * Y of ACTION_DOWN, subtracted at ACTION_UP to get the vertical offset.
	 */
	private float y_origin;
	private boolean is_drag = false;                                 //触点是否发生滑动
	
	private RelativeLayout btn; ////控制按钮
	
	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;
	private ImageView iv_4;
	
	/**
	 * pic_bmp1 holds the newest file (or the only one), pic_bmp2 the next older, and so on.
	 */
	private Bitmap  pic_bmp1;
	private Bitmap  pic_bmp2;
	private Bitmap  pic_bmp3;
	private Bitmap  pic_bmp4;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before loadContentView because fitImage needs the list.
		productionListPath=GetpicFileName(productionPath);
		loadContentView();

	}


	/**
	 * 加载对应view
	 */
	private void loadContentView(){
		// setContentView replaces the whole view tree, so btn and bg must be looked up and wired
		// again after each switch.
		if(isGallery){	
			setContentView(R.layout.activity_vip);
			btn=(RelativeLayout)findViewById(R.id.vip_button_change);
			fitImage();
		}else{			
		    setContentView(R.layout.activity_vip_zhipin);
		    btn=(RelativeLayout)findViewById(R.id.vip_button_change);
		}
		bg=(ImageView)findViewById(R.id.imageView_vip_bg);
		bg.setOnTouchListener(this);
		btn.setOnClickListener(this);
		super.showNeice();
	}
	
	/**
	 * 
	 * 根据当前gallery内容，更新图片
	 * decodefile to bitmap，避免不停load图片变大
	 */
	private void fitImage(){
		iv_1=(ImageView)findViewById(R.id.imageView_vip_sample1);
		iv_2=(ImageView)findViewById(R.id.imageView_vip_sample2);
		iv_3=(ImageView)findViewById(R.id.imageView_vip_sample3);
		iv_4=(ImageView)findViewById(R.id.imageView_vip_sample4);
		
		iv_1.setOnClickListener(this);
		iv_2.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		iv_4.setOnClickListener(this);
		
		// With 3 files, iv_1 shows get(2), iv_2 shows get(1), iv_3 shows get(0) and iv_4 is
		// hidden; for one file get(0) is also the last. An empty list reaches the final else and
		// hides all four.
		if(productionListPath.size()==1){
			if(pic_bmp1==null)
				pic_bmp1=BitmapFactory.decodeFile(productionListPath.get(0)); 
			iv_1.setImageBitmap(pic_bmp1);
			iv_2.setVisibility(View.GONE);
			iv_3.setVisibility(View.GONE);
			iv_4.setVisibility(View.GONE);
		}else if(productionListPath.size()==2){
			if(pic_bmp1==null)
				pic_bmp1=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-1)); 
			iv_1.setImageBitmap(pic_bmp1);
			if(pic_bmp2==null)
				pic_bmp2=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-2)); 
			iv_2.setImageBitmap(pic_bmp2);
			
			iv_3.setVisibility(View.GONE);
			iv_4.setVisibility(View.GONE);

		}else if(productionListPath.size()==3){
			if(pic_bmp1==null)
				pic_bmp1=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-1)); 
			iv_1.setImageBitmap(pic_bmp1);
			if(pic_bmp2==null)
				pic_bmp2=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-2)); 
			iv_2.setImageBitmap(pic_bmp2);
			if(pic_bmp3==null)
				pic_bmp3=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-3)); 
			iv_3.setImageBitmap(pic_bmp3);
			iv_4.setVisibility(View.GONE);
			
		}else if(productionListPath.size()>=4){
			if(pic_bmp1==null)
				pic_bmp1=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-1)); 
			iv_1.setImageBitmap(pic_bmp1);
			if(pic_bmp2==null)
				pic_bmp2=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-2)); 
			iv_2.setImageBitmap(pic_bmp2);
			if(pic_bmp3==null)
				pic_bmp3=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-3)); 
			iv_3.setImageBitmap(pic_bmp3);
			if(pic_bmp4==null)
				pic_bmp4=BitmapFactory.decodeFile(productionListPath.get(productionListPath.size()-4)); 
			iv_4.setImageBitmap(pic_bmp4);
			
		}else{
			iv_1.setVisibility(View.GONE);
			iv_2.setVisibility(View.GONE);
			iv_3.setVisibility(View.GONE);
			iv_4.setVisibility(View.GONE);
		}
	
	}

	

	//index从列表末尾倒数，1为最后一张
	private void JumpBig(int index){
		// With 5 files, JumpBig(2) opens get(3), the same file iv_2 shows.
		Intent intent=new Intent();
		intent.setClass(this, BigImageShowActivity.class);
		intent.putExtra("imagepath", productionListPath.get(productionListPath.size()-index));
		startActivity(intent);
	}
	
	

	/**
	 * getfilelist
	 * */
	public static List<String> GetpicFileName(String fileAbsolutePath) {
		Vector<String> vecFile = new Vector<String>();
		File file = new File(fileAbsolutePath);

		// The folder is made where missing, so the works saved later go into it.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		File[] subFile = file.listFiles();

		// listFiles gives null when the path is not a readable directory, which yields an empty
		// list.
		if (subFile == null) {
			return new ArrayList<String>();
		}
		
		for (int i = 0; i < subFile.length; i++) {
			// 判断是否为文件夹
			if (!subFile[i].isDirectory()) {
				String filename = subFile[i].getAbsolutePath();

				// 判断是否为jpg结尾
				if (filename.trim().toLowerCase().endsWith(".jpg")) {
					vecFile.add(filename);
				}
			}
		} //FOR END
		Collections.sort(vecFile);	//listFiles不保证顺序，按文件名(含时间)排序，最新的在最后

		return vecFile;
	} // GetpicFileName() END

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Masking drops the pointer index bits so multi-touch actions still match these cases.
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:        //拖动开始
			
			y_origin = event.getY();
			
			// A drag counts only if it starts in a band: with height 800, the gallery accepts 400
			// < y < 700 and the other layout y >= 700.
			if(isGallery&&(y_origin>(bg.getHeight()/2))&&(y_origin<(bg.getHeight()*7/8.0F))){
				Log.e("isGallery","isGallery");
				is_drag = true;
			}else if(!isGallery&&(y_origin>=(bg.getHeight()*7/8))){
				Log.e("!isGallery","!isGallery");
				is_drag = true;				
			}
			break;
		case MotionEvent.ACTION_UP:
			float offset_ = event.getY() - y_origin;
			Log.e("offset_"," "+offset_);
			// With height 800, the gallery switches on a downward move of at least 160, and the
			// other layout switches back on an upward move of at least 160.
			if(is_drag&&isGallery&&(offset_>=bg.getHeight()/5)){
				Log.e("isGallery2","isGallery2");
				
				isGallery=false;
				loadContentView();
			}else if(is_drag&&!isGallery&&(offset_<=-bg.getHeight()/5)){
				Log.e("!isGallery2","!isGallery2");
				isGallery=true;
				loadContentView();
			}
			// Cleared so the next gesture must again start inside the band.
			is_drag=false;
			break;
		case MotionEvent.ACTION_CANCEL:
			is_drag = false;
			break;
		default:
			break;
		}
		// Returning true consumes ACTION_DOWN, which lets this view receive the matching
		// ACTION_UP.
		return true;
	}


	@Override
	public void onClick(View v) {
		 if(v instanceof ImageView){
		 // Thumbnail order matches fitImage, so iv_n opens the n-th newest file.
		 if(iv_1==v)
			 JumpBig(1);
		 else if(iv_2==v)
			 JumpBig(2);
		 else if(iv_3==v)
			 JumpBig(3);
		 else if(iv_4==v)
			 JumpBig(4);
		 }
		 else if(v instanceof RelativeLayout){
			 if(btn==v){
				 isGallery=!isGallery;
				 loadContentView();
			 }
		 }
	}
}
