/*
 * Lets the user trace an outline over a photo on a SurfaceView, pan and pinch-zoom it with two
 * fingers, then cut the traced region out through MaskOperator, save it as a PNG and hand a
 * success flag back to the launching activity. Touch handling keeps the outline in bitmap
 * coordinates by inverting the current pan and zoom, while draw maps it back to the screen through
 * the same matrix that places the bitmap. Each press-and-hold stroke is stored as a new path in
 * historyPath, so undo is just removing the last entry. A slide-in help picture is shown
 * automatically on the first two launches and can be toggled by tapping it.
 */
package com.dranotor.faceplay;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotor.mask.MaskOperator;
import com.dranotor.view.DialogView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object receives the surface size callbacks, the touches on the surface and the taps on the
 * OK, undo and help images.
 */
public class MaskActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnTouchListener, View.OnClickListener {
	
	private SurfaceHolder surfaceholder;
	private SurfaceView surfaceview;

	private RelativeLayout ll_bottom_bar;
	private RelativeLayout ll_toptips;
	private TextView tv_tips;
	
	private ImageView help;
	/**
	 * screen_W is filled in by the pre-draw listener; mask_W and mask_H hold the help image's
	 * measured size, and mask_W at 0 means it has not been measured yet.
	 */
	private int screen_W;
	private int mask_W;
	private int mask_H;
	/**
	 * Pending press-and-hold timer from newTimer; a second finger or lifting the finger cancels
	 * it.
	 */
	private Timer timer;
	
	/**
	 * Fitted size of the upright picture inside the surface, and the margins that centre it there.
	 */
	public  int pic_w;
	public  int pic_h;
	public  int surfaceview_w;
	public  int surfaceview_h;
	public  int x_offset;
	public  int y_offset;
	/**
	 * Outline stroke width in surface pixels, reset in decodeBitmap from the surface width.
	 */
	public  int drawPathW = 30;
	private String path;
	
	/**
	 * Entry 0 is an empty base path; every stroke appends a copy of the last entry and extends it,
	 * so the last entry is always the current outline and a size of 1 means nothing has been
	 * traced.
	 */
	private List<Path> historyPath = new ArrayList<Path>();
	private boolean helpHide;

	private ImageView maskOK;
	private ImageView maskLast;

	private static final String mattingTmp = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/faceplay/Tmp/";
	
	private Dialog dealingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mask);
		super.showNeice();
		
		Bundle extras=this.getIntent().getExtras();
		// The caller supplies the image file path and a style number, which here only chooses the
		// help picture.
		path = extras.getString("path");
		int style = extras.getInt("style");
		initUI(style);
		
	}
	
	public void initUI(int style) {
		surfaceview = (SurfaceView) findViewById(R.id.surfaceViewdraw);
		surfaceview.setDrawingCacheEnabled(true);
		surfaceholder = surfaceview.getHolder();
		surfaceholder.addCallback(this);
		surfaceview.setOnTouchListener(this);
		
		ll_toptips = (RelativeLayout) findViewById(R.id.ll_topbar);
		ll_toptips.setVisibility(View.GONE);
		ll_bottom_bar = (RelativeLayout) findViewById(R.id.ll_toolbar);
		tv_tips = (TextView)findViewById(R.id.textView_mask_top_tips);
		maskOK = (ImageView)findViewById(R.id.imageView_ok);
		maskLast = (ImageView)findViewById(R.id.imageView_last);
		maskOK.setOnClickListener(this);
		maskLast.setOnClickListener(this);
		
       help = (ImageView)findViewById(R.id.imageView_help);
       if (style==1||style==2||style==3||style==4||
    		   style==12||style==14||style==31) {
			help.setImageResource(R.drawable.help_mask1_xml);
       } else if (style==11||style==13) {
			help.setImageResource(R.drawable.help_mask2_xml);
       } else {
			help.setImageResource(R.drawable.help_mask3_xml);
	   }
       // Sizing the help image waits until layout has measured it; it starts parked off the left
       // edge, hence helpHide is true.
       getPicW();
       helpHide = true;
       help.setOnClickListener(this);
	}
	
	private void getPicW(){
		ViewTreeObserver vto2 = help.getViewTreeObserver(); 
		vto2.addOnPreDrawListener(new OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					// onPreDraw fires before every frame, so the zero-width check makes the sizing
					// run once. The image gets 1.065 screen widths and a left margin of minus
					// 1.035 widths, leaving a sliver showing: on a 1080-pixel screen that is 1150
					// wide at margin -1117, so 33 pixels stay visible.
					if(mask_W==0) {
						DisplayMetrics dm=new DisplayMetrics();   
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						screen_W=dm.widthPixels;
						mask_W = help.getMeasuredWidth();
						mask_H = help.getMeasuredHeight();
						LinearLayout.LayoutParams params = 
								new LinearLayout.LayoutParams((int)(screen_W*1.065f),(int)(screen_W*1.065f*mask_H/(float)mask_W));
						params.leftMargin = (int) (-screen_W*1.035f);
						params.gravity = Gravity.CENTER_VERTICAL;
						help.setLayoutParams(params);
						timerShowHelp();
					}
					return true;
				}
		});
	}
	
	private void timerShowHelp() {
		SharedPreferences sharedPreferences = this
				.getSharedPreferences("user", MODE_PRIVATE);
		int maskHelpNum = sharedPreferences.getInt("maskHelpNum",0);
    	// The count lives in the "user" preferences across launches and is raised when the slide
    	// is scheduled, so the automatic slide happens on two launches only.
    	if(maskHelpNum<2) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
			        // TimerTask runs off the UI thread; the handler brings the animation back to
			        // it. The timer's thread ends with its one task.
			        handler.sendEmptyMessage(1100);
			        timer.cancel();
				}
			}, 2000);
			
			// 记录帮助已显示的次数
			maskHelpNum++;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("maskHelpNum",maskHelpNum);
			editor.commit();
    	}
	}
	
	/**
	 * Created during construction on the main thread, so ani runs there with access to the views.
	 */
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1100:
					ani();
					break;
				}
			}
	};
	
	public void ani() {
		TranslateAnimation StateChangeAni;
		// Sliding in covers the drawing area, so tracing and OK are switched off until the help
		// slides back out; undo stays active.
		if(helpHide) {
			StateChangeAni = new TranslateAnimation(0, screen_W*1.035f,
	                0, 0);
			surfaceview.setOnTouchListener(null);
			maskOK.setOnClickListener(null);
		} else {
			StateChangeAni = new TranslateAnimation(0, -screen_W*1.035f,
	                0, 0);
			surfaceview.setOnTouchListener(this);
			maskOK.setOnClickListener(this);
		}
        StateChangeAni.setAnimationListener(listener);
		// Fill-after holds the end position until onAnimationEnd clears the animation and moves
		// the view by layout margin, so the view and its tap area really sit where the animation
		// left them.
		StateChangeAni.setFillAfter(true);
        StateChangeAni.setDuration(200);
        help.startAnimation(StateChangeAni);
	}
	
    private AnimationListener listener = new AnimationListener() {

		@Override
		public void onAnimationEnd(Animation arg0) {
			help.clearAnimation();
			// helpHide only flips once the slide finishes, and it tells the next ani call which
			// way to go.
			if(helpHide) {
				LinearLayout.LayoutParams params = 
	        			new LinearLayout.LayoutParams((int)(screen_W*1.065f),(int)(screen_W*1.065f*mask_H/(float)mask_W));
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = 0;
		        help.setLayoutParams(params);
		        helpHide = false;
			}else {
				LinearLayout.LayoutParams params = 
	        			new LinearLayout.LayoutParams((int)(screen_W*1.065f),(int)(screen_W*1.065f*mask_H/(float)mask_W));
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = (int) (-screen_W*1.035f);
		        help.setLayoutParams(params);
				helpHide = true;
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {

		}
    };
	
	/**
	 * The top tips bar stays hidden in both cases; only the bottom bar and the two buttons toggle.
	 */
	public void hideBar(boolean hide) {// 按下的时候，隐藏工具栏
		if (hide) {
			ll_toptips.setVisibility(View.GONE);
			ll_bottom_bar.setVisibility(View.GONE);
			maskOK.setVisibility(View.GONE);
			maskLast.setVisibility(View.GONE);
		} else {
			ll_toptips.setVisibility(View.GONE);
			ll_bottom_bar.setVisibility(View.VISIBLE);
			maskOK.setVisibility(View.VISIBLE);
			maskLast.setVisibility(View.VISIBLE);
		}
	}
	
	private Bitmap bitmap_pic;

	/**
	 * NONE when idle, ZOOMDRAG while two fingers pan and pinch, DRAW after a finger has been held
	 * for 200 ms.
	 */
	int mode = NONE;
	private float x_down = 0;
	private float y_down = 0;
	private PointF mid = new PointF();// 中点
	/**
	 * Finger spacing when the second finger lands; each move scales by the current spacing divided
	 * by this.
	 */
	private float oldDist = 1f;
	private float scale_forlastpoint = 1;//双指放在中点的缩放

	private static final int NONE = 0;
	private static final int ZOOMDRAG = 1;
	private static final int DRAW = 2;

	/**
	 * matrix maps bitmap coordinates to the surface and is used for both the bitmap and the
	 * outline. savedMatrix keeps its state at pinch start and matrix1 is scratch, so each move
	 * applies the whole gesture once instead of compounding it.
	 */
	private Matrix matrix = new Matrix();
	private Matrix matrix1 = new Matrix();
	private Matrix savedMatrix = new Matrix();

	public void decodeBitmap() {
		
		// Only the first surface change decodes, so later size changes keep the current zoom and
		// outline.
		if (bitmap_pic == null) {
			if (surfaceview_w>=1000) {
				drawPathW = 40;
			}else if (surfaceview_w>=600) {
				drawPathW = 30;
			} else {
				drawPathW = 20;
			}
			historyPath.add(new Path());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			// This first pass reads only the dimensions, taken from options, before any pixels are
			// decoded.
			BitmapFactory.decodeFile(path, options);
			int degree = readPictureDegree(path);
			// A quarter turn swaps the sides of the picture as shown.
			boolean turned = degree == 90 || degree == 270;
			int tmp_w = turned ? options.outHeight : options.outWidth;
			int tmp_h = turned ? options.outWidth : options.outHeight;
			
			// Fits the upright image inside the surface, keeping its aspect ratio. A 1080x1920
			// surface and a 3000x4000 image give 1080x1440 with y_offset 240.
			if ((float) surfaceview_w / surfaceview_h <= (float) tmp_w
					/ tmp_h) {
				pic_w = surfaceview_w;
				x_offset = 0;
				pic_h = (int) ((float) (surfaceview_w * tmp_h) / tmp_w);
				y_offset = (surfaceview_h - pic_h) / 2;
			} else {
				pic_h = surfaceview_h;
				y_offset = 0;
				pic_w = (int) ((float) (surfaceview_h * tmp_w) / tmp_h);
				x_offset = (surfaceview_w - pic_w) / 2;
			}
			
			// Truncated ratio of source width to fitted width, for example 3000 over 1080 gives 2;
			// the exact size then comes from createScaledBitmap. A turned picture is scaled to
			// pic_h by pic_w because its pixels still lie sideways until rotatingImageView turns
			// them.
			int sampleSize = (int) (tmp_w / (float) pic_w);
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			bitmap_pic = turned ? Bitmap.createScaledBitmap(bitmap, pic_h, pic_w, true)
					: Bitmap.createScaledBitmap(bitmap, pic_w, pic_h, true);

			rotatingImageView(degree, bitmap_pic);

			// The integer halves centre the rotated bitmap, which in the earlier example gives dy
			// 240. Tran_* and matrix start from the same shift, so a surface point x maps to
			// bitmap x as (x - Tran_x_offset) / Tran_scale.
			float dx = (surfaceview_w - bitmap_pic.getWidth()) / 2;
			float dy = (surfaceview_h - bitmap_pic.getHeight()) / 2;
			
			Tran_x_offset = Tran_x_offsetLast + dx;
			Tran_y_offset = Tran_y_offsetLast + dy;
			Tran_x_offsetLast = Tran_x_offset;
			Tran_y_offsetLast = Tran_y_offset;
			
			matrix.postTranslate(dx, dy);
		}
	}

	/**
	 * Returns 0 when the tag is missing, holds any value other than the three rotations, or the
	 * file cannot be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Replaces bitmap_pic with a rotated copy; with a null bitmap it only shows a toast.
	 */
	public void rotatingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(this, "无效图片！", Toast.LENGTH_SHORT).show();
		} else {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			bitmap_pic = resizedBitmap;
		}
	}

	/**
	 * lockCanvas returns null while the surface is not ready, and the frame is then skipped.
	 */
	public void draw(boolean if_close,boolean mattingShow) {
		Canvas canvas = surfaceholder.lockCanvas();
		if (canvas != null) {
			Paint paintbg = new Paint();
			paintbg.setXfermode(new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paintbg);
			paintbg.setXfermode(null);
			
			canvas.drawARGB(255, 0, 0, 0);

			// mattingShow draws the bitmap alone at the fitted offsets and ignores zoom.
			if (mattingShow) {
				canvas.drawBitmap(bitmap_pic, x_offset, y_offset, null);
			} else {
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				canvas.drawBitmap(bitmap_pic, matrix, paint);
				// Half-transparent yellow: filled once OK is pressed, otherwise stroked at
				// drawPathW.
				paint.setARGB(150, 255, 255, 0);
				if (if_close) {
					paint.setStyle(Style.FILL);
				} else {
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(drawPathW);
				}
				// The stored path is copied before transforming it, so the history stays in bitmap
				// coordinates and the stroke width stays constant on screen at any zoom.
				pathForDraw = new Path(historyPath.get(historyPath.size() - 1));
				pathForDraw.transform(matrix);
				canvas.drawPath(pathForDraw, paint);
			}
			surfaceholder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		surfaceview_w = w;
		surfaceview_h = h;
		decodeBitmap();
		draw(false,false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	// 按住200毫秒后进入画路径模式
	public void newTimer(final float x_in_surface,final float y_in_surface) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	// The path and mode are the touch handler's, so they change on the main thread.
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		    			// Each hold starts a new undoable entry. Only the first stroke begins with
		    			// moveTo; later strokes lineTo from the previous end, so every stroke
		    			// extends one connected outline.
		    			mode = DRAW;
		    			historyPath.add(new Path(historyPath.get(historyPath.size() - 1)));
		    			if (historyPath.size()==2) {
		    				historyPath.get(historyPath.size() - 1).moveTo(
		    						(x_in_surface - Tran_x_offset)/Tran_scale,
		    						(y_in_surface - Tran_y_offset)/Tran_scale);
		    			}else {
		    				historyPath.get(historyPath.size() - 1).lineTo(
		    						(x_in_surface - Tran_x_offset)/Tran_scale,
		    						(y_in_surface - Tran_y_offset)/Tran_scale);
		    			}
		    			draw(false,false);
		    		}
		    	});
		    }
		}, 200);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		final float x_in_surface = event.getX();
		final float y_in_surface = event.getY();
		// Masking drops the pointer-index bits so second-finger events match the cases below.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: 
			hideBar(true);
			
			// A tap shorter than 200 ms is cancelled on lift and adds nothing to the outline.
			newTimer(x_in_surface,y_in_surface);
			
			break;
		case MotionEvent.ACTION_POINTER_DOWN: 

			// A second finger stops any pending or ongoing stroke and switches to pan and zoom.
			timer.cancel();
			mode = ZOOMDRAG;
			// A pinch that ends without a move leaves the scale as it was.
			scale_forlastpoint = 1;
			// Panning follows the first pointer's position relative to where the pinch began.
			x_down = event.getX();
			y_down = event.getY();
			oldDist = spacing(event);

			savedMatrix.set(matrix);
			midPoint(mid, event);
			break;
		case MotionEvent.ACTION_UP: 
			timer.cancel();
			draw(false,false);
			hideBar(false);
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP: 

			// Folds the finished pinch into the mapping by scaling about the pinch midpoint:
			// offset 0, mid.x 500 and scale 2 give 500 + (0 - 500) * 2 = -500, which agrees with
			// matrix's postScale about the same point.
			if (mode == ZOOMDRAG) {
				Tran_scale = Tran_scaleLast * scale_forlastpoint;
				Tran_scaleLast = Tran_scale;
				Tran_x_offset = mid.x + (Tran_x_offset-mid.x)*scale_forlastpoint;
				Tran_y_offset = mid.y + (Tran_y_offset-mid.y)*scale_forlastpoint;
				Tran_x_offsetLast = Tran_x_offset;
				Tran_y_offsetLast = Tran_y_offset;
			}
			// Moves of the remaining finger are then ignored until the next press.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == ZOOMDRAG) {
				// Rebuilt each move from the pinch-start matrix: total translation, then scale
				// about the starting midpoint. The offsets take only the translation here; the
				// scale is applied at pointer up.
				matrix1.set(savedMatrix);

				matrix1.postTranslate(event.getX() - x_down, event.getY()
						- y_down); // 平移
				
				Tran_x_offset = Tran_x_offsetLast + event.getX() - x_down;
				Tran_y_offset = Tran_y_offsetLast + event.getY() - y_down;
				
				float newDist = spacing(event);

				float scale = newDist / oldDist;

				matrix1.postScale(scale, scale, mid.x, mid.y);

				scale_forlastpoint = scale;
				
				matrix.set(matrix1);

				draw(false,false);

			} else if (mode == DRAW) {
				// Converts the finger position into bitmap coordinates so it stays put under later
				// pan and zoom.
				historyPath.get(historyPath.size() - 1).lineTo(
						(x_in_surface - Tran_x_offset)/Tran_scale,
						(y_in_surface - Tran_y_offset)/Tran_scale);
				
				draw(false,false);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		 float x = event.getX(0) + event.getX(1);
		 float y = event.getY(0) + event.getY(1);
		 point.set(x / 2, y / 2);
	}
	private Path pathForDraw = new Path();
	private float Tran_x_offset = 0;
	private float Tran_y_offset = 0;
	private float Tran_x_offsetLast = 0;
	private float Tran_y_offsetLast = 0;
	private float Tran_scale = 1;
	private float Tran_scaleLast = 1;


	@Override
	public void onClick(final View v) {
		if (maskOK == v) {
			// At least one stroke is needed; the filled outline is drawn before the cut starts.
			if (historyPath.size()<=1) {
				Toast.makeText(this, "请抠图", Toast.LENGTH_SHORT).show();
			} else {
				draw(true,false);
				MattingAsyncTask task = new MattingAsyncTask();
				task.execute();
			} 
		} else if(maskLast == v){
			// Never removes the empty base entry.
			if (historyPath.size()>1) {
				historyPath.remove(historyPath.size()-1);
				draw(false,false);
			} 
		} else if (help == v) {
			ani();
		}
	}
	
	public class MattingAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			surfaceview.setOnTouchListener(null);
			dealingDialog = DialogView.createLoadingDialog(
					MaskActivity.this, "正在处理中...");
			dealingDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Resets the outline and zoom before returning the result; RESULT_OK is set whether or
			// not the cut worked, and mattingOK carries the outcome.
			historyPath.clear();
			historyPath.add(new Path());
			surfaceview.setOnTouchListener(MaskActivity.this);
			matrix = new Matrix();

			super.onPostExecute(result);
			if (dealingDialog != null & dealingDialog.isShowing()) {
				dealingDialog.dismiss();
			}
			Intent data=new Intent();
			Bundle bundle=new Bundle();
			bundle.putBoolean("mattingOK", result);
			data.putExtras(bundle);
			setResult(RESULT_OK,data);    
			finish();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The current outline is in the same coordinates as bitmap_pic, so it can be passed to
			// the cut directly.
			bitmap_pic = MaskOperator.MattingBitmap(bitmap_pic,
					historyPath.get(historyPath.size() - 1));
			// Null when the cut-out kept nothing.
			if (bitmap_pic == null) {
				return false;
			}
			
			File file = new File(mattingTmp);
			// getPath drops the trailing slash of mattingTmp, so the file name joins with a single
			// separator.
			String productionpath = file.getPath() + "/mattingpic.png";
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				FileOutputStream out = new FileOutputStream(productionpath);
				bitmap_pic.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				Log.e("Tag", "save!");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed save is reported as mattingOK false.
			return false;
		}
	}
}
