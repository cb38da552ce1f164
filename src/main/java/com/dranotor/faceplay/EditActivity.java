package com.dranotor.faceplay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranotor.faceplay.addition.AdditionObj;
import com.dranotor.faceplay.base.ImageZipTool;
import com.dranotor.faceplay.style.StyleConfig;
import com.dranotor.filter.FilterOperator;
import com.dranotor.filter.ImageProcess;
import com.dranotor.view.DialogView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单人编辑界面: one face on the board of style 1-4, 11-14 or 32-34. The couple editor
 * EditDoubleActivity (style 31) is built the same way with two faces.
 */
public class EditActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnTouchListener, OnClickListener {
	private final static String TAG = "EditActivity";

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int COLOR = 4;

	private static final int PHOTO_WITH_CAMERA = 1010;
	private static final int PHOTO_WITH_DATA = 1020;
	private static final int PHOTO_MATTING = 1030;

	private static final String pic_savePath = "/faceplay/Camera/";
	private static final String faceStyle_savePath = "/faceplay/Production/";
	private static File capturefile;
	private static final String mattingTmp = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/faceplay/Tmp/mattingpic.png";

	/**
	 * Static, so they are shared by all instances of the activity. getSize resets them per style.
	 */
	private static double threshold1 = 50;
	private static double threshold_1 = 50;
	private static double threshold_min = 0;
	private static double threshold_max = 255;
	private static double threshold_d = 5;

	public int surfaceview_w, surfaceview_h;

	public Bitmap face1_bmp;
	public Bitmap face1_bmp_show;
	public int face1_offset_top, face1_offset_left, face1_size_w, face1_size_h;

	public Bitmap board_bitmap;
	public int board_w, board_h;
	/**
	 * Stays null for the styles without a top layer (13 and 32).
	 */
	public Bitmap board_bitmap_top;
	public Bitmap muban_tips;
	// 底板资源，0表示没有上层
	private int board_id, board_top_id;

	public static Rect rt_board_origin;
	public Rect rt_draw;
	public Rect rt_draw_tips;

	public RelativeLayout ll_toolbar;
	private ImageView iv_circle, tips_top;

	public float style_face1_x_offset = 0, style_face1_y_offset = 0,
			style_face1_w = 0, style_face1_h = 0;
	public float board_cut_x_offset = 0, board_cut_y_offset = 0,
			board_cut_w = 0, board_cut_h = 0;
	private int diejiaType = 0;

	public static int style;

	/**
	 * Index in addObjList of the decoration being dragged, or -1 when the face is dragged.
	 */
	private int drag_objIndex = -1;

	public List<AdditionObj> addObjList = new ArrayList<AdditionObj>();// 额外的物品
	private int[] addObj_ids = new int[0];// 额外的物品的资源

	private double threshold_baise = 1.;
	private boolean is_drag = false;
	boolean coloring = false;

	float x_down = 0, y_down = 0;
	float x_down_ = 0, y_down_ = 0;
	PointF mid = new PointF();
	float oldDist = 1f;
	float oldRotation = 0;

	public LinearLayout linearLayout_toptips;
	private SurfaceView surfaceview;
	private SurfaceHolder surfaceholder;
	Matrix matrix1 = new Matrix();
	Matrix matrix1_tmp = new Matrix();
	Matrix savedMatrix1 = new Matrix();

	int mode = NONE;

	private RelativeLayout lay_pic_choose;
	private RelativeLayout lay_pic_choose_touch;
	private ImageView imageView_slide_center;
	private ImageView imageview_filter_ok;
	private ImageView imageView_pic_mover;
	private ImageView help;

	private boolean isTheFirst = true;
	private int mask_W;
	private int mask_H;
	private int screen_W;

	/**
	 * Runs ani() on the main thread when the help timer fires.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1100) {
				ani();
			}
		}

	};

	private Dialog dealingDialog;
	private ImageView imageview_pic_choose_tips;
	private ImageView imageview_tool_scale;
	private ImageView imageview_tool_color;
	private ImageView imageview_tool_fanzhuan;

	/**
	 * The start intent must carry a "style" extra. getSize needs the views from initUI to exist
	 * already.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		super.showNeice();

		Intent intent = getIntent();
		style = intent.getExtras().getInt("style");

		matrix1 = new Matrix();
		initUI();
		getSize();

	}

	/*
	 *初始化布局 
	 */
	public void initUI() {
		surfaceview = (SurfaceView) findViewById(R.id.surfaceViewdraw);
		surfaceview.setDrawingCacheEnabled(true);
		surfaceholder = surfaceview.getHolder();
		surfaceholder.addCallback(this);
		surfaceview.setOnTouchListener(this);

		lay_pic_choose_touch = (RelativeLayout) findViewById(R.id.relativeLayout_slidetouch);
		lay_pic_choose_touch.setOnTouchListener(this);
		imageView_slide_center = (ImageView) findViewById(R.id.imageView_main_slide);

		linearLayout_toptips = (LinearLayout) findViewById(R.id.relativeLayout_tips);

		imageview_tool_scale = (ImageView) findViewById(R.id.imageView_tool_scale);
		imageview_tool_color = (ImageView) findViewById(R.id.imageView_tool_color);
		imageview_tool_fanzhuan = (ImageView) findViewById(R.id.imageView_tool_fanzhuan);
		imageview_tool_scale.setImageResource(R.drawable.tool_scale_p);
		imageview_tool_scale.setOnClickListener(this);
		imageview_tool_color.setOnClickListener(this);
		imageview_tool_fanzhuan.setOnClickListener(this);

		ll_toolbar = (RelativeLayout) findViewById(R.id.ll_toolbar);
		ll_toolbar.setVisibility(View.GONE);

		imageView_pic_mover = (ImageView) findViewById(R.id.imageView_mover);

		lay_pic_choose = (RelativeLayout) findViewById(R.id.picchooselay);
		imageview_pic_choose_tips = (ImageView) findViewById(R.id.imageView_pic_choose_tips);
		imageview_filter_ok = (ImageView) findViewById(R.id.imageView_ok);
		imageview_filter_ok.setOnClickListener(this);

		help = (ImageView) findViewById(R.id.imageView_help);
		getPicW();
		helpHide = true;
		help.setOnClickListener(this);

		tips_top = (ImageView) findViewById(R.id.imageView_toptips);
		tips_top.setVisibility(View.GONE);
		iv_circle = (ImageView) findViewById(R.id.imageView_tool_circle);
	}

	private void getPicW() {
		ViewTreeObserver vto = help.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// onPreDraw fires on every frame. The zero width check makes the layout change
				// happen only once, after the first measure.
				if (mask_W == 0) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					screen_W = dm.widthPixels;

					mask_W = help.getMeasuredWidth();
					mask_H = help.getMeasuredHeight();
					// The help panel is 1.065 screen widths wide and keeps its measured aspect
					// ratio; a margin of -1.035 screen widths leaves a strip of 0.03 screen
					// widths visible.
					LayoutParams params = new LayoutParams(
							(int) (screen_W * 1.065f),
							(int) (screen_W * 1.065f * mask_H / mask_W));
					params.leftMargin = (int) (-screen_W * 1.035f);
					params.gravity = Gravity.CENTER_VERTICAL;
					help.setLayoutParams(params);
				}
				// Returning true lets the frame draw.
				return true;
			}
		});
	}

	/**
	 * Runs once per activity instance. The help is shown automatically only the first two times
	 * overall, counted in the "user" preferences.
	 */
	private void timerShowHelp() {
		if (isTheFirst) {
			isTheFirst = false;
			SharedPreferences sharedPreferences = getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			int mainHelpNum = sharedPreferences.getInt("mainHelpNum", 0);
			if (mainHelpNum < 2) {
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					public void run() {
						// TimerTask runs on a timer thread, so it posts message 1100 for the
						// handler to animate on the main thread, then ends the thread.
						handler.sendEmptyMessage(1100);
						timer.cancel();
					}
				};
				timer.schedule(task, 2000);
				mainHelpNum++;
				Editor editor = sharedPreferences.edit();
				editor.putInt("mainHelpNum", mainHelpNum);
				editor.commit();
			}
		}
	}

	private boolean helpHide;

	/**
	 * Slides the help panel by 1.035 screen widths. While it is shown, surface touches, the OK
	 * button and the tool buttons are disconnected.
	 */
	public void ani() {
		TranslateAnimation StateChangeAni;
		if (helpHide) {
			StateChangeAni = new TranslateAnimation(0, screen_W * 1.035f, 0, 0);
			surfaceview.setOnTouchListener(null);
			imageview_filter_ok.setOnClickListener(null);
			imageview_tool_scale.setOnClickListener(null);
			imageview_tool_color.setOnClickListener(null);
			imageview_tool_fanzhuan.setOnClickListener(null);
		} else {
			StateChangeAni = new TranslateAnimation(0, -screen_W * 1.035f, 0, 0);
			surfaceview.setOnTouchListener(this);
			imageview_filter_ok.setOnClickListener(this);
			imageview_tool_scale.setOnClickListener(this);
			imageview_tool_color.setOnClickListener(this);
			imageview_tool_fanzhuan.setOnClickListener(this);
		}
		StateChangeAni.setAnimationListener(listener);
		// Keeps the panel at its end position until the listener replaces the translation with a
		// margin.
		StateChangeAni.setFillAfter(true);
		StateChangeAni.setDuration(200);
		help.startAnimation(StateChangeAni);
	}

	private AnimationListener listener = new Animation.AnimationListener() {// 设置监听

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Swaps the finished translation for an equivalent left margin and flips helpHide. The
			// animation is cleared first so the offset is not applied twice.
			help.clearAnimation();
			LayoutParams params = new LayoutParams((int) (screen_W * 1.065f),
					(int) (screen_W * 1.065f * mask_H / mask_W));
			params.gravity = Gravity.CENTER_VERTICAL;
			if (helpHide) {
				params.leftMargin = 0;
				helpHide = false;
			} else {
				params.leftMargin = (int) (-screen_W * 1.035f);
				helpHide = true;
			}
			help.setLayoutParams(params);
		}
	};

	/**
	 * 每种风格的设置: the face slot, the board layers, the tips, the filter range and the
	 * decorations. These threshold values are static, so they stay in place across instances until
	 * reset here.
	 */
	public void getSize() {
		int tips_id = 0;
		board_top_id = 0;
		// 默认：底板、头像、上层叠加
		diejiaType = 0;
		switch (style) {
		case 1:
			style_face1_x_offset = StyleConfig.style1_face_x_offset;
			style_face1_y_offset = StyleConfig.style1_face_y_offset;
			style_face1_w = StyleConfig.style1_face_w;
			style_face1_h = StyleConfig.style1_face_h;
			threshold1 = StyleConfig.style1_DefaultThreshold;
			board_id = R.drawable.style_01_bottom;
			board_top_id = R.drawable.style_01_top;
			tips_id = R.drawable.style_01_tips;
			break;
		case 2:
			style_face1_x_offset = StyleConfig.style2_face_x_offset;
			style_face1_y_offset = StyleConfig.style2_face_y_offset;
			style_face1_w = StyleConfig.style2_face_w;
			style_face1_h = StyleConfig.style2_face_h;
			threshold1 = StyleConfig.style2_DefaultThreshold;
			board_id = R.drawable.style_02_bottom;
			board_top_id = R.drawable.style_02_top;
			tips_id = R.drawable.style_02_tips;
			break;
		case 3:
			style_face1_x_offset = StyleConfig.style3_face_x_offset;
			style_face1_y_offset = StyleConfig.style3_face_y_offset;
			style_face1_w = StyleConfig.style3_face_w;
			style_face1_h = StyleConfig.style3_face_h;
			threshold1 = StyleConfig.style3_DefaultThreshold;
			board_id = R.drawable.style_03_bottom;
			board_top_id = R.drawable.style_03_top;
			tips_id = R.drawable.style_03_tips;
			break;
		case 4:
			style_face1_x_offset = StyleConfig.style4_face_x_offset;
			style_face1_y_offset = StyleConfig.style4_face_y_offset;
			style_face1_w = StyleConfig.style4_face_w;
			style_face1_h = StyleConfig.style4_face_h;
			threshold1 = StyleConfig.style4_DefaultThreshold;
			board_id = R.drawable.style_04_bottom;
			board_top_id = R.drawable.style_04_top;
			tips_id = R.drawable.style_04_tips;
			break;
		case 11:
			style_face1_x_offset = StyleConfig.style11_face_x_offset;
			style_face1_y_offset = StyleConfig.style11_face_y_offset;
			style_face1_w = StyleConfig.style11_face_w;
			style_face1_h = StyleConfig.style11_face_h;
			threshold1 = StyleConfig.style11_DefaultThreshold;
			board_id = R.drawable.style_11_bottom;
			board_top_id = R.drawable.style_11_top;
			tips_id = R.drawable.style_11_tips;
			break;
		case 12:
			style_face1_x_offset = StyleConfig.style12_face_x_offset;
			style_face1_y_offset = StyleConfig.style12_face_y_offset;
			style_face1_w = StyleConfig.style12_face_w;
			style_face1_h = StyleConfig.style12_face_h;
			threshold1 = StyleConfig.style12_DefaultThreshold;
			board_id = R.drawable.style_12_bottom;
			board_top_id = R.drawable.style_12_top;
			tips_id = R.drawable.style_12_tips;
			break;
		case 13:
			// 头像画在底板上面，没有上层
			diejiaType = 2;
			style_face1_x_offset = StyleConfig.style13_face_x_offset;
			style_face1_y_offset = StyleConfig.style13_face_y_offset;
			style_face1_w = StyleConfig.style13_face_w;
			style_face1_h = StyleConfig.style13_face_h;
			threshold1 = StyleConfig.style13_DefaultThreshold;
			board_id = R.drawable.style_13;
			tips_id = R.drawable.style_13_tips;
			break;
		case 14:
			style_face1_x_offset = StyleConfig.style14_face_x_offset;
			style_face1_y_offset = StyleConfig.style14_face_y_offset;
			style_face1_w = StyleConfig.style14_face_w;
			style_face1_h = StyleConfig.style14_face_h;
			threshold1 = StyleConfig.style14_DefaultThreshold;
			board_id = R.drawable.style_14_bottom;
			board_top_id = R.drawable.style_14_top;
			tips_id = R.drawable.style_14_tips;
			// 两个装饰物，位置在calculateSizeAndOffset里定
			addObj_ids = new int[] { R.drawable.style_14_add1,
					R.drawable.style_14_add2 };
			break;
		case 32:
			// 头像画在底板上面，没有上层
			diejiaType = 2;
			style_face1_x_offset = StyleConfig.style32_face_x_offset;
			style_face1_y_offset = StyleConfig.style32_face_y_offset;
			style_face1_w = StyleConfig.style32_face_w;
			style_face1_h = StyleConfig.style32_face_h;
			threshold1 = StyleConfig.style32_DefaultThreshold;
			board_id = R.drawable.style_32_bottom;
			tips_id = R.drawable.style_32_tips;
			break;
		case 33:
			style_face1_x_offset = StyleConfig.style33_face_x_offset;
			style_face1_y_offset = StyleConfig.style33_face_y_offset;
			style_face1_w = StyleConfig.style33_face_w;
			style_face1_h = StyleConfig.style33_face_h;
			threshold1 = StyleConfig.style33_DefaultThreshold;
			board_id = R.drawable.style_33_bottom;
			board_top_id = R.drawable.style_33_t;
			tips_id = R.drawable.style_33_tips;
			break;
		case 34:
			style_face1_x_offset = StyleConfig.style34_face_x_offset;
			style_face1_y_offset = StyleConfig.style34_face_y_offset;
			style_face1_w = StyleConfig.style34_face_w;
			style_face1_h = StyleConfig.style34_face_h;
			threshold1 = StyleConfig.style34_DefaultThreshold;
			board_id = R.drawable.style_34_bottom;
			board_top_id = R.drawable.style_34_top;
			tips_id = R.drawable.style_34_tips;
			break;
		default:
			break;
		}

		ifHasThreshold = true;
		if (style == 13) {
			// Grey tones as in style 31: strength 0..2 in steps of 0.1.
			threshold_min = 0;
			threshold_max = 2;
			threshold_d = 0.1;
		} else {
			// Two tones: threshold 0..255 in steps of 5.
			threshold_min = 0;
			threshold_max = 255;
			threshold_d = 5;
		}

		// The whole board width is kept; the crop height is recomputed from the surface aspect
		// in calculateSizeAndOffset.
		board_cut_x_offset = 0;
		board_cut_y_offset = 0;
		board_cut_w = 1;
		board_cut_h = 0f;

		reloadBitmap();
		muban_tips = BitmapFactory.decodeResource(getResources(), tips_id);

		addObjList.clear();
		for (int id : addObj_ids) {
			addObjList.add(new AdditionObj(this, id));
		}

		// No face yet: the photo-choice panel shows the style's tips.
		setFace1();
	}

	/**
	 * Reloads the current style's board layers at full size and resets board_w and board_h to
	 * the uncropped dimensions.
	 */
	public void reloadBitmap() {

		board_bitmap = BitmapFactory.decodeResource(getResources(), board_id);
		if (board_top_id != 0) {
			board_bitmap_top = BitmapFactory.decodeResource(getResources(),
					board_top_id);
		}

		board_w = board_bitmap.getWidth();
		board_h = board_bitmap.getHeight();

	}

	/**
	 * Lays out the board, the face slot and the decorations for the current surface size. It
	 * runs only while face1 has no slot size yet, so later surface changes keep the first layout,
	 * the board crop and the face matrix built on it.
	 */
	public void calculateSizeAndOffset() {
		if (face1_size_w * face1_size_h == 0) {
			board_w = board_bitmap.getWidth();
			board_h = board_bitmap.getHeight();

			// The crop height follows the surface aspect so the cropped board fills the surface
			// exactly. With board_cut_w 1 and a 1080x1620 surface it is 1620 / 1080 = 1.5, and
			// the crop is the top 1.5 * board_w pixels of the board.
			board_cut_h = board_cut_w * surfaceview_h / surfaceview_w;
			// The crop is applied only when that height fits inside the board; otherwise the full
			// board is kept.
			if (board_h >= board_w * board_cut_h) {

				// The same rectangle is cut from the bottom and top layers, so they stay aligned
				// pixel for pixel.
				board_bitmap = Bitmap.createBitmap(board_bitmap,
						(int) (board_w * board_cut_x_offset),
						(int) (board_h * board_cut_y_offset),
						(int) (board_w * board_cut_w),
						(int) (board_w * board_cut_h), null, false);
				if (board_bitmap_top != null) {
					board_bitmap_top = Bitmap.createBitmap(board_bitmap_top,
							(int) (board_w * board_cut_x_offset),
							(int) (board_h * board_cut_y_offset),
							(int) (board_w * board_cut_w),
							(int) (board_w * board_cut_h), null, false);
				}
				board_w = board_bitmap.getWidth();
				board_h = board_bitmap.getHeight();
			}
			// Source rectangle used for every on-screen board draw.
			rt_board_origin = new Rect(0, 0, board_bitmap.getWidth(),
					board_bitmap.getHeight());

			// Center-crops the tips image to the surface aspect. If the tips image is wider than
			// the surface, its width is cut down; otherwise its height is.
			if ((float) muban_tips.getWidth() / (float) muban_tips.getHeight() >= (float) surfaceview_w
					/ (float) surfaceview_h) {// 撑满左右，缩放上下
				int tmp_w_tips = (int) ((float) (surfaceview_w * muban_tips
						.getHeight()) / (float) surfaceview_h);
				int offset_tips = (muban_tips.getWidth() - tmp_w_tips) / 2;
				rt_draw_tips = new Rect(offset_tips, 0, offset_tips + tmp_w_tips,
						muban_tips.getHeight());
			} else {
				int tmp_h_tips = (int) ((float) (surfaceview_h * muban_tips
						.getWidth()) / (float) surfaceview_w);
				int offset_tips = (muban_tips.getHeight() - tmp_h_tips) / 2;
				rt_draw_tips = new Rect(0, offset_tips, muban_tips.getWidth(),
						offset_tips + tmp_h_tips);
			}

			// Fits the board inside the surface and centers it. A board relatively wider than the
			// surface fills the width and leaves bands above and below.
			if ((float) board_w / (float) board_h >= (float) surfaceview_w
					/ (float) surfaceview_h) {// 撑满左右，缩放上下
				int tmp_h = (int) ((float) (surfaceview_w * board_h) / (float) board_w);
				int offset = (surfaceview_h - tmp_h) / 2;
				rt_draw = new Rect(0, offset, surfaceview_w, offset + tmp_h);

				// Slot size and position are fractions of the fitted board, shifted by the
				// centering offset.
				face1_size_w = (int) (surfaceview_w * style_face1_w);
				face1_size_h = (int) (tmp_h * style_face1_h);
				face1_offset_left = (int) (surfaceview_w * style_face1_x_offset);
				face1_offset_top = (int) (tmp_h * style_face1_y_offset)
						+ offset;

			} else {// 撑满上下，缩放左右

				// The board is relatively taller than the surface, so it fills the height and the
				// offset applies to left positions instead.
				int tmp_w = (int) ((float) (surfaceview_h * board_w) / (float) board_h);
				int offset = (surfaceview_w - tmp_w) / 2;
				rt_draw = new Rect(offset, 0, offset + tmp_w, surfaceview_h);

				face1_size_w = (int) (tmp_w * style_face1_w);
				face1_size_h = (int) (surfaceview_h * style_face1_h);
				face1_offset_left = (int) (tmp_w * style_face1_x_offset)
						+ offset;
				face1_offset_top = (int) (surfaceview_h * style_face1_y_offset);

			}

			// 额外的物品：第一个放在底板左上角，第二个放在右上角；右上角压到脸的位置时，
			// 放到左边前一个的下面. Positions are in surface pixels, like matrix1.
			int margin = (int) (rt_draw.width() * 0.03f);
			Rect rt_face = new Rect(face1_offset_left, face1_offset_top,
					face1_offset_left + face1_size_w, face1_offset_top
							+ face1_size_h);
			int left_next_top = rt_draw.top + margin;
			for (int i = 0; i < addObjList.size(); i++) {
				// Only the size is read, with the same density scaling AdditionObj's decode gets.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), addObj_ids[i], opts);
				Rect rt_obj = new Rect(rt_draw.right - margin - opts.outWidth,
						rt_draw.top + margin, rt_draw.right - margin,
						rt_draw.top + margin + opts.outHeight);
				if (i == 0 || Rect.intersects(rt_obj, rt_face)) {
					rt_obj.offsetTo(rt_draw.left + margin, left_next_top);
					left_next_top = rt_obj.bottom + margin;
				}
				addObjList.get(i).initTranslateObj(rt_obj.left, rt_obj.top);
			}

			// Places the color handle using the new surface size.
			calculateMoverPosition();
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof ImageView) {
			if (v == imageview_filter_ok) {
				if (face1_bmp_show == null) {
					Toast.makeText(this, "请添加头像", Toast.LENGTH_SHORT).show();
				} else {
					FilterOKAsyncTask filterok = new FilterOKAsyncTask();
					filterok.execute();
				}
			} else if (imageview_tool_fanzhuan == v) {
				// The flip flag is recorded so that later refiltering, which starts from the
				// unmirrored source, can mirror the face again.
				if (face1_bmp_show != null) {
					hasFanzhuan1 = !hasFanzhuan1;
					face1_bmp_show = ImageProcess.reverseBitmap(face1_bmp_show,
							0);
				}
				updateDraw();
			} else if (imageview_tool_scale == v) {
				imageview_tool_scale.setImageResource(R.drawable.tool_scale_p);
				imageview_tool_color.setImageResource(R.drawable.btn_color_xml);
				ll_toolbar.setVisibility(View.GONE);
				// Showing the flip button switches the surface touch handling to drag and pinch.
				imageview_tool_fanzhuan.setVisibility(View.VISIBLE);
				help.setImageResource(R.drawable.help_mainscale_xml);
			} else if (imageview_tool_color == v && ifHasThreshold) {
				imageview_tool_color.setImageResource(R.drawable.tool_color_p);
				imageview_tool_scale.setImageResource(R.drawable.btn_scale_xml);
				help.setImageResource(R.drawable.help_maincolor_xml);

				imageview_tool_fanzhuan.setVisibility(View.GONE);
				imageView_pic_mover.setRotation(0);
				rotate = 0;
				ll_toolbar.setVisibility(View.VISIBLE);
				iv_circle.setImageResource(R.drawable.tips_colorcircle);
				tips_top.setImageResource(R.drawable.tips_color);
			} else if (help == v) {
				ani();
			}
		}
	}

	/**
	 * Asks for a photo while there is no face, showing the style's tips on the choice panel.
	 */
	private void setFace1() {
		if (face1_bmp == null) {
			lay_pic_choose.setVisibility(View.VISIBLE);
			imageview_pic_choose_tips.setImageBitmap(muban_tips);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof RelativeLayout) {
			if (v == lay_pic_choose_touch) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					x_origin = event.getX();
					// The slider is armed only when the press lands within 30 px of the layout's
					// horizontal center.
					if (Math.abs(lay_pic_choose_touch.getWidth() / 2 - x_origin) < 30) {// 点在中间区域
						imageView_slide_center
								.setImageResource(R.drawable.xiangji_center_p);
						is_drag = true;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					float offset_ = event.getX() - x_origin;
					imageView_slide_center
							.setImageResource(R.drawable.xiangji_center);
					// Release thresholds are 30% of the width from the start point: left opens the
					// gallery, right opens the camera. The knob is left offset after a pick, and
					// onResume recenters it.
					if (is_drag
							&& offset_ <= -lay_pic_choose_touch.getWidth()
									* 0.6 / 2) {
						ChoosePhoto();
					} else if (is_drag
							&& offset_ >= lay_pic_choose_touch.getWidth()
									* 0.6 / 2) {
						AddImageByCamera();
					} else {
						imageView_slide_center.setTranslationX(0);
					}
					is_drag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float offset = event.getX() - x_origin;
					// The knob follows the finger only up to 32.5% of the width.
					if (is_drag
							&& Math.abs(offset) < lay_pic_choose_touch
									.getWidth()
									* 0.65
									/ 2) {
						imageView_slide_center.setTranslationX(offset);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					imageView_slide_center
							.setImageResource(R.drawable.xiangji_center);
					break;
				default:
					break;
				}
			}
		} else if (v == surfaceview) {
			// The flip button's visibility doubles as the tool mode. Visible means the scale tool
			// (drag, pinch), hidden means the color tool.
			if (imageview_tool_fanzhuan.getVisibility() == View.VISIBLE) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					Log.e("onTouch", "ACTION_DOWN");
					linearLayout_toptips.setVisibility(View.INVISIBLE);
					mode = DRAG;
					x_down = event.getX();
					y_down = event.getY();
					savedMatrix1.set(matrix1);
					// 点在额外的物品上就拖动该物品，否则拖动头像. The last drawn object is on top,
					// so it is tested first.
					drag_objIndex = -1;
					for (int i = addObjList.size() - 1; i >= 0; i--) {
						if (addObjList.get(i).checkTouch(x_down, y_down)) {
							drag_objIndex = i;
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					linearLayout_toptips.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = ZOOM;
					oldDist = spacing(event);
					oldRotation = rotation(event);
					savedMatrix1.set(matrix1);
					midPoint(mid, event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one finger ends the gesture. The remaining finger does not drag
					// until a new finger-down.
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:

					// Scale and rotation are recomputed from the matrix saved at the second
					// finger-down, so moves do not compound.
					if (mode == ZOOM) {
						matrix1_tmp.set(savedMatrix1);

						float rotation = rotation(event) - oldRotation;
						float newDist = spacing(event);
						float scale = newDist / oldDist;
						float[] values = new float[9];
						matrix1_tmp.getValues(values);
						// The pivot is the matrix translation plus half the slot size.
						matrix1_tmp.postScale(scale, scale, values[Matrix.MTRANS_X]
								+ face1_size_w / 2, values[Matrix.MTRANS_Y]
								+ face1_size_h / 2);
						matrix1_tmp.getValues(values);
						matrix1_tmp.postRotate(rotation, values[Matrix.MTRANS_X]
								+ face1_size_w / 2, values[Matrix.MTRANS_Y]
								+ face1_size_h / 2);
						matrix1.set(matrix1_tmp);
						updateDraw();
					} else if (mode == DRAG) {
						if (drag_objIndex >= 0) {
							// The object is centred on the finger.
							addObjList.get(drag_objIndex).translateObj(
									event.getX(), event.getY());
						} else {
							matrix1_tmp.set(savedMatrix1);
							// Translation is relative to the matrix saved at finger-down.
							matrix1_tmp.postTranslate(event.getX() - x_down,
									event.getY() - y_down);
							matrix1.set(matrix1_tmp);
						}
						updateDraw();
					}
					break;
				}
			} else {
				float rr;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					linearLayout_toptips.setVisibility(View.INVISIBLE);
					x_down = event.getX();
					y_down = event.getY();
					x_down_ = event.getX();
					y_down_ = event.getY();
					Log.e("onTouch" + x_down, "ACTION_DOWN" + y_down);
					// The handle test comes before the center test. The two circles, each of
					// radius surfaceview_w / 4, overlap, so a touch inside both picks COLOR.
					double dis_tocenter = Math.sqrt(Math.pow(moverPositionX
							- x_down, 2)
							+ Math.pow(moverPositionY - y_down, 2));

					if (dis_tocenter < surfaceview_w / 4) {
						mode = COLOR;// 色调
					} else if (Math.sqrt(Math.pow(x_down - surfaceview_w / 2, 2)
							+ Math.pow(y_down - surfaceview_h / 2, 2)) < surfaceview_w / 4) {
						mode = DRAG;// 拖动图片
					} else {
						mode = NONE;// 无效区域
					}
					savedMatrix1.set(matrix1);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_UP:
					linearLayout_toptips.setVisibility(View.VISIBLE);
					mode = NONE;

					// A finished drag turns the handle by one tenth of its vertical travel, at
					// most 10 degrees per gesture, and the total is kept within ±85.
					float rotate_tmp = (event.getY() - y_down) / 10;
					if (rotate_tmp > 10) {
						rotate_tmp = 10;
					}
					if (rotate_tmp < -10) {
						rotate_tmp = -10;
					}

					rotate += rotate_tmp;

					if (rotate < -85) {
						rotate = -85;
					}
					if (rotate > 85) {
						rotate = 85;
					}
					calculateMoverPosition();
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode != NONE) {
						if (mode == DRAG) {// 拖动
							matrix1_tmp.set(savedMatrix1);
							matrix1_tmp.postTranslate(event.getX() - x_down,
									event.getY() - y_down);
							matrix1.set(matrix1_tmp);
							updateDraw();
						} else if (mode == COLOR) {// 色调

							float rotate_tmp_R = (event.getY() - y_down) / 10;
							if (rotate_tmp_R > 10) {
								rotate_tmp_R = 10;
							}
							if (rotate_tmp_R < -10) {
								rotate_tmp_R = -10;
							}
							rr = rotate + rotate_tmp_R;
							if (rr < -85) {
								rr = -85;
							}
							if (rr > 85) {
								rr = 85;
							}
							imageView_pic_mover.setRotation(rr);

							// Only one color filter task runs at a time, and only once there is a
							// face to refilter. Moving up more than 10 px between two move events
							// raises the value by threshold_d, clamped to threshold_max; moving down
							// lowers it.
							if (!coloring && face1_bmp != null) {
								if (event.getY() - y_down_ < -10) {
									coloring = true;
									threshold1 += threshold_d;
									if (threshold1 > threshold_max)
										threshold1 = threshold_max;
									FilterOnlyAsyncTask filterAsync = new FilterOnlyAsyncTask();
									filterAsync.execute();
								} else if (event.getY() - y_down_ > 10) {
									coloring = true;
									threshold1 -= threshold_d;
									if (threshold1 < threshold_min)
										threshold1 = threshold_min;
									FilterOnlyAsyncTask filterAsync = new FilterOnlyAsyncTask();
									filterAsync.execute();
								}
							}
							// Updated on every move event, so the 10 px threshold applies to the
							// step between events, not to the whole drag.
							y_down_ = event.getY();
						}
					}
					break;
				}
			}
		}
		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}

	float moverPositionX, moverPositionY;
	float rotate;

	/**
	 * Puts the color handle on a circle of radius surfaceview_w / 3 around the surface center, at
	 * angle rotate in degrees. Example: on 1080x1920 with rotate 0 it sits at (900, 960).
	 */
	private void calculateMoverPosition() {

		float r = surfaceview_w / 3.f;

		moverPositionX = (float) (surfaceview_w / 2 + Math.cos(rotate * Math.PI
				/ 180) * r);
		moverPositionY = (float) (surfaceview_h / 2 + Math.sin(rotate * Math.PI
				/ 180) * r);

		Log.e("moverPositionX " + moverPositionX, "moverPositionY "
				+ moverPositionY);
	}

	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// Calculate the degree to be rotated by.
	private float rotation(MotionEvent event) {
		// Angle of the line between the first two pointers, in degrees from -180 to 180.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	private float x_origin;

	public void AddImageByCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String rootpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file is created before the camera starts, so it exists and can be saved in the
			// instance state.
			capturefile = new File(rootpath + pic_savePath + getTimeString(true));
			if (!capturefile.exists()) {
				File vDirPath = capturefile.getParentFile();
				vDirPath.mkdirs();
			}
			try {
				capturefile.createNewFile();
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturefile));
				i.putExtra("return-data", true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			startActivityForResult(i, PHOTO_WITH_CAMERA);
		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	public void ChoosePhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTO_WITH_DATA);
	}

	/*
	 * 去抠图
	 */
	public void gotoMask(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// The file path is read from the first row of the media store result.
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		String picPath = cursor.getString(column_index);
		cursor.close();
		gotoMask(picPath);
	}

	public void gotoMask(String picPath) {
		Log.e(TAG, "path " + picPath);
		Intent intent = new Intent();
		intent.setClass(this, MaskActivity.class);
		intent.putExtra("path", picPath);
		// MaskActivity picks its help image by style, for camera photos too.
		intent.putExtra("style", style);
		startActivityForResult(intent, PHOTO_MATTING);
	}

	/**
	 * The background of the picture, as saved: the if-chain of the save. Styles not listed are
	 * transparent.
	 */
	private int getBackgroundColor() {
		if (style == 1) {
			if (face1_bmp_show != null) {
				int pixColor = face1_bmp_show.getPixel(
						face1_bmp_show.getWidth() / 2, 2);
				return Color.argb(255, Color.red(pixColor),
						Color.green(pixColor), Color.blue(pixColor));
			} else {
				return Color.argb(255, 253, 255, 135);
			}

		} else if (style == 2) {
			return Color.argb(255, 255, 255, 255);

		} else if (style == 3) {
			if (face1_bmp_show != null) {
				int pixColor = face1_bmp_show.getPixel(
						face1_bmp_show.getWidth() / 2, 2);
				return Color.argb(255, Color.red(pixColor),
						Color.green(pixColor), Color.blue(pixColor));
			} else {
				return Color.argb(255, 235, 217, 207);
			}

		} else if (style == 4) {
			return Color.argb(255, 231, 0, 78);
		} else if (style == 11) {
			return Color.argb(255, 153, 48, 81);
		} else if (style == 14) {
			return Color.argb(255, 243, 240, 230);
		}
		return Color.TRANSPARENT;
	}

	public void updateDraw() {
		// lockCanvas returns null while the surface is unavailable, and the frame is then skipped.
		Canvas canvas = surfaceholder.lockCanvas();
		if (canvas != null) {
			Paint paint = new Paint();
			// Clears the whole surface before filling the background.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(null);

			canvas.drawARGB(255, 255, 207, 0);

			// With no face loaded yet, the center-cropped tips image fills the surface.
			if (face1_bmp_show == null) {
				if (muban_tips != null) {
					canvas.drawBitmap(muban_tips, rt_draw_tips, new Rect(0, 0,
							surfaceview_w, surfaceview_h), null);
				}
			} else {
				// The board area shows the saved background; a transparent one is shown white.
				int bgColor = getBackgroundColor();
				paint.setColor(bgColor == Color.TRANSPARENT ? Color.WHITE
						: bgColor);
				canvas.drawRect(rt_draw, paint);
				// diejiaType 0 draws the face between the bottom and top board layers, 1 draws
				// the face under the board, and any other value draws it over the board (there
				// is no top layer then).
				if (diejiaType == 0) {
					canvas.drawBitmap(board_bitmap, rt_board_origin, rt_draw,
							null);
					canvas.drawBitmap(face1_bmp_show, matrix1, paint);
					canvas.drawBitmap(board_bitmap_top, rt_board_origin,
							rt_draw, null);
				} else if (diejiaType == 1) {
					canvas.drawBitmap(face1_bmp_show, matrix1, paint);
					canvas.drawBitmap(board_bitmap, rt_board_origin, rt_draw,
							null);
				} else {
					canvas.drawBitmap(board_bitmap, rt_board_origin, rt_draw,
							null);
					canvas.drawBitmap(face1_bmp_show, matrix1, paint);
				}

				// 额外的物品画在最上面
				for (AdditionObj obj : addObjList) {
					obj.drawObj(canvas);
				}

				// Repaints the bands above and below the board so parts outside it are hidden.
				// Side bands are not repainted.
				if (rt_draw.top > 0) {
					paint.setARGB(255, 255, 207, 0);
					canvas.drawRect(new Rect(0, 0, surfaceview_w, rt_draw.top),
							paint);
				}
				if (rt_draw.bottom < surfaceview_h) {
					paint.setARGB(255, 255, 207, 0);
					canvas.drawRect(new Rect(0, rt_draw.bottom, surfaceview_w,
							surfaceview_h), paint);
				}
			}
			surfaceholder.unlockCanvasAndPost(canvas);
		}
	}

	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		// Recenters the slider knob after returning from the gallery or camera.
		imageView_slide_center.setTranslationX(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult");
		// 结果码不等于取消时候
		if (resultCode == RESULT_OK) {

			if (requestCode == PHOTO_WITH_DATA) {
				Uri uri = data.getData();
				gotoMask(uri);
			} else if (requestCode == PHOTO_WITH_CAMERA) {
				// capturefile is static and is restored from the instance state, so it is still
				// available if the activity was recreated during capture.
				if (capturefile != null && capturefile.exists()) {
					gotoMask(capturefile.getAbsolutePath());
				} else {
					Log.e(TAG, "not exit");
				}
			} else if (requestCode == PHOTO_MATTING) {
				Log.e("PHOTO_MATTING", "PHOTO_MATTING");
				// The cut-out image is always read from the fixed mattingTmp path.
				boolean hadMask = data.getBooleanExtra("mattingOK", false);
				if (hadMask) {
					Log.e("PHOTO_MATTING", "mattingOK");
					FilterDealAsyncTask filterAsync = new FilterDealAsyncTask(
							mattingTmp);
					filterAsync.execute();
				}
			}
		} else {
			Log.e("onActivityResult", "RESULT_CANCELL");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int w, int h) {
		Log.e(TAG, "surfaceChanged");
		surfaceview_w = w;
		surfaceview_h = h;
		// Layout must run before drawing, because updateDraw uses rt_draw and the face slot.
		calculateSizeAndOffset();
		updateDraw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The static field is kept if the process survived; the bundle is used only when it is
		// null.
		if (capturefile == null) {
			String path = savedInstanceState.getString("capturefile");
			if (path != null) {
				capturefile = new File(path);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save file path in bundle
		if (capturefile != null && capturefile.exists()) {
			outState.putString("capturefile", capturefile.getAbsolutePath());
		}
	}

	public String getTimeString(boolean is_camera) {
		Date date = new Date(System.currentTimeMillis());
		// Second resolution, so two calls in the same second return the same name. The argument
		// has no effect.
		SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
		return "faceplay" + dateFormat.format(date) + ".jpg";
	}

	/*
	 * 第一步：获取图片并压缩、旋转
	 */

	public void src_PicScaleAndRotate(String imgPath) {
		// Runs inside FilterDealAsyncTask. The picture is downscaled with 1280 and then turned
		// upright by its EXIF angle.
		int degree = EditDoubleActivity.readPictureDegree(imgPath);

		face1_bmp = ImageZipTool.CreateZipImage2(imgPath, 1280);
		if (face1_bmp != null) {
			rotatingImageView(degree, face1_bmp);
		}
	}

	public boolean hasFanzhuan1 = false;
	private boolean ifHasThreshold;

	/*
	 * 旋转图片 使用Bitmap加Matrix来旋转图片
	 * 
	 * @param angle
	 */
	public void rotatingImageView(int angle, Bitmap bitmap) {
		// Writes the rotated copy into face1_bmp.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		face1_bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, false);
	}

	/*
	 * 载入抠图结果并滤镜处理
	 */

	public class FilterDealAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Path of the image to load.
		 */
		private String imgPath;

		public FilterDealAsyncTask(String imgPath) {
			this.imgPath = imgPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dealingDialog = DialogView.createLoadingDialog(EditActivity.this,
					"正在处理中...");
			dealingDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dealingDialog != null && dealingDialog.isShowing()) {
				dealingDialog.dismiss();
			}
			if (!result) {
				Toast.makeText(EditActivity.this, "可能不大适合",
						Toast.LENGTH_SHORT).show();
			}
			// Hidden first, so setFace1 shows the chooser again while there is no face.
			lay_pic_choose.setVisibility(View.GONE);
			setFace1();
			updateDraw();
			// After the first face is loaded, the automatic help may be scheduled.
			timerShowHelp();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			Bitmap face_old = face1_bmp;
			src_PicScaleAndRotate(imgPath);
			// An image that can't be decoded leaves the face as it was.
			if (face1_bmp == null) {
				face1_bmp = face_old;
				return false;
			}
			// The new face is shown unmirrored.
			hasFanzhuan1 = false;

			switch (style) {
			case 13:
				// Initial filter strength, as for style 31. For example, a result of 0.4 gives
				// 0.4 * -3.7 + 2.76 = 1.28. The color tool later uses threshold1, not this value.
				threshold_1 = ImageProcess.getBestThreshold(face1_bmp) * (-3.7) + 2.76;
				threshold_baise = 0.8;
				face1_bmp_show = FilterOperator.FilterStyle32(face1_bmp,
						(float) threshold_1, (float) threshold_baise, false);
				break;
			default:
				// 黑白两色：灰度低于threshold1的变黑，其余变白
				face1_bmp_show = FilterOperator.FilterStyle1(face1_bmp,
						(int) threshold1);
				break;
			}

			// Places the face in its slot, scaled so its width matches the slot width. Example: a
			// 756 px wide face in a 378 px slot gives a scale of 0.5.
			float scale = (float) face1_size_w / face1_bmp_show.getWidth();
			matrix1 = new Matrix();
			matrix1.postScale(scale, scale);
			matrix1.postTranslate(face1_offset_left, face1_offset_top);

			return true;
		}
	}

	/*
	 * 滤图结果
	 */

	public class FilterOKAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Set only when the image was written. It is passed to FinishActivity.
		 */
		private String productionpath;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dealingDialog = DialogView.createLoadingDialog(EditActivity.this,
					"正在生成...");
			dealingDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dealingDialog != null && dealingDialog.isShowing()) {
				dealingDialog.dismiss();
			}
			if (result && productionpath != null) {
				Intent intent = new Intent();
				intent.setClass(EditActivity.this, FinishActivity.class);
				intent.putExtra("productionpath", productionpath);
				// Styles 1–4 and 11–14 pass 1 (personal). Every other style passes 2.
				if (style == 1 || style == 2 || style == 3 || style == 4
						|| style == 11 || style == 12 || style == 13
						|| style == 14) {
					intent.putExtra("personORlovers", 1);
				} else {
					intent.putExtra("personORlovers", 2);
				}
				startActivity(intent);
				finish();
			} else {
				// This message is shown for any failure, including a failed write.
				Toast.makeText(EditActivity.this, "没有存储卡，保存失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean b = true;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Reloads the uncropped board layers, because the on-screen copies were cropped in
				// calculateSizeAndOffset. The export is made at full board resolution; the cropped
				// copies are put back if it fails, since the activity then stays open.
				Bitmap board_show = board_bitmap, board_show_top = board_bitmap_top;
				reloadBitmap();
				String rootpath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				// A new ARGB_8888 bitmap starts transparent; only the styles with a background
				// color fill it.
				Bitmap bmp = Bitmap.createBitmap(board_w, board_h,
						Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				int bgColor = getBackgroundColor();
				if (bgColor != Color.TRANSPARENT) {
					canvas.drawColor(bgColor);
				}

				// Maps surface pixels to board pixels. It removes the rt_draw origin, scales
				// screen pixels to board pixels, then adds the crop offset. rt_draw shows board_w
				// * board_cut_w source pixels across its width.
				Matrix matrix_board = new Matrix();
				matrix_board.postTranslate(-rt_draw.left, -rt_draw.top);
				float scale = (float) board_w / (rt_draw.right - rt_draw.left)
						* board_cut_w;
				matrix_board.postScale(scale, scale);
				matrix_board.postTranslate(board_w * board_cut_x_offset,
						board_h * board_cut_y_offset);

				// The on-screen face matrix, mapped to board pixels.
				Matrix matrix1_ = new Matrix(matrix1);
				matrix1_.postConcat(matrix_board);

				Rect rt_board = new Rect(0, 0, board_w, board_h);
				// Layer order must match updateDraw so the saved image looks like the preview.
				if (diejiaType == 0) {
					canvas.drawBitmap(board_bitmap, rt_board, rt_board, null);
					canvas.drawBitmap(face1_bmp_show, matrix1_, null);
					canvas.drawBitmap(board_bitmap_top, rt_board, rt_board,
							null);
				} else if (diejiaType == 1) {
					canvas.drawBitmap(face1_bmp_show, matrix1_, null);
					canvas.drawBitmap(board_bitmap, rt_board, rt_board, null);
				} else {
					canvas.drawBitmap(board_bitmap, rt_board, rt_board, null);
					canvas.drawBitmap(face1_bmp_show, matrix1_, null);
				}

				// 额外的物品：画在屏幕上的位置经同样的映射落到底板上
				canvas.save();
				canvas.concat(matrix_board);
				for (AdditionObj obj : addObjList) {
					obj.drawObj(canvas);
				}
				canvas.restore();

				File file = new File(rootpath + faceStyle_savePath);
				productionpath = file.getPath() + "/" + getTimeString(true);
				if (!file.exists()) {
					file.mkdirs();
				}

				try {

					FileOutputStream fos = new FileOutputStream(productionpath);
					// The data is PNG even though getTimeString names the file .jpg. PNG ignores
					// the quality argument.
					try {
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}
					Log.e("Tag", "save!" + rt_draw.left);
				} catch (Exception e) {
					e.printStackTrace();
					b = false;
					board_bitmap = board_show;
					board_bitmap_top = board_show_top;
				}
			} else {
				b = false;
			}
			return b;
		}
	}

	/**
	 * Refilters the face after a color step.
	 */
	public class FilterOnlyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dealingDialog = DialogView.createLoadingDialog(EditActivity.this,
					"正在处理中...");
			dealingDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The filter rebuilds the face from the unmirrored source, so a mirror the user
			// applied is applied again here on the main thread.
			if (hasFanzhuan1) {
				face1_bmp_show = ImageProcess.reverseBitmap(face1_bmp_show, 0);
			}
			if (dealingDialog != null && dealingDialog.isShowing()) {
				dealingDialog.dismiss();
			}
			updateDraw();
			// Cleared last, so the next color step can start only after this result is drawn.
			coloring = false;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// Refilters from the loaded bitmap with the current threshold1 value.
			switch (style) {
			case 13:
				face1_bmp_show = FilterOperator.FilterStyle32(face1_bmp,
						(float) threshold1, (float) threshold_baise, false);
				break;
			default:
				face1_bmp_show = FilterOperator.FilterStyle1(face1_bmp,
						(int) threshold1);
				break;
			}
			return true;
		}
	}
}
