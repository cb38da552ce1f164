/*
 * Shows a screen of template covers in one of three layouts, chosen by base_style, and lets the
 * user pick a template by dragging a cover far enough in its own direction, which opens an editor
 * with a template number. onTouch works out which cover the press landed on from the cover sizes,
 * moves that cover with translations while the finger moves, and on release either calls Jump or
 * snaps the cover back. In styles 0 and 1 a help image sits almost fully off screen; once it has
 * been measured, it may slide in by itself after a timer. ani toggles the help in or out and turns
 * the cover touch and click listeners off or on to match. Clicks switch layouts by changing
 * base_style and calling loadContentView again, which rebuilds every view reference.
 */
package com.dranotor.faceplay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MubanChooseActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Picks the layout (0, 1, or any other value for the third layout), the pressed and normal
	 * images (0, 1, 3), and the template number base_style*10 + n passed to Jump.
	 */
	private int base_style;
	private ImageView iv_theme1, iv_theme2, iv_theme3, iv_theme4, iv_theme5, iv_theme6, iv_themett, iv_themebb;			//各模板封面
	private ImageView iv_themeChange, iv_themeGoBackSNL, iv_toVip;						//切换主题按钮
	private boolean is_drag = false;		//是否拖动某一图片
	/**
	 * Last offsets accepted by ACTION_MOVE; ACTION_UP judges the drag by these rather than by the
	 * release point, so a finger that overshoots the allowed band is judged by its last in-band
	 * position.
	 */
	private float offset_x_record, offset_y_record;
	private RelativeLayout ll;
	private float x_origin;			//起始X
	private float y_origin;			//起始y
	private ImageView drag_IV;		//被拖拽ImageView临时对象
	private ImageView help;
	/**
	 * Measured help size; mask_W == 0 means the help has not been measured yet, and both initUI
	 * and preDrawLis branch on that.
	 */
	private int mask_W, mask_H;
	private int screen_W;
	private ViewTreeObserver vto;
	/**
	 * True while the help is parked at a left margin of -1.035 screen widths; only onAnimationEnd
	 * and initUI change it.
	 */
	private boolean helpHide;
	private Dialog dialog;
	
	/**
	 * Runs before each draw, when measured sizes are valid; the mask_W check limits the body to
	 * the first pass with a nonzero width. Example: screen 1080 and help 720x480 give width
	 * (int)1150.2 = 1150, height 766, margin -1117, so about 33 px stay visible.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawLis = new ViewTreeObserver.OnPreDrawListener() {
		
		@Override
		public boolean onPreDraw() {
			if(mask_W == 0){
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				screen_W = dm.widthPixels;
				mask_W = help.getMeasuredWidth();
				mask_H = help.getMeasuredHeight();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screen_W * 1.065f), (int)(screen_W * 1.065f * mask_H / mask_W));
				params.leftMargin = (int)(-screen_W * 1.035f);
				
				params.gravity = Gravity.CENTER_VERTICAL;
				help.setLayoutParams(params);
				
				timerShowHelp();
			}
			return true;
		}
	};
	
	/**
	 * Built during construction on the main thread, so its messages are handled there.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The help is only in the layouts of styles 0 and 1, which may have changed since the
			// slide was scheduled.
			if(msg.what == 1100 && (base_style == 0 || base_style == 1)){
				ani();
			}
		}
		
	};
	
	private Animation.AnimationListener listener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {		
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// With fillAfter the translated image stays drawn; clearing it and then setting the
			// margin moves the real view to where the slide ended, so touches on it line up with
			// what is shown.
			help.clearAnimation();
			// helpHide flips only here, so a tap during the 200 ms slide still sees the old state
			// and starts the same direction again.
			if(helpHide ){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screen_W * 1.065f), (int)(screen_W * 1.065f * mask_H / mask_W));
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = 0;
				help.setLayoutParams(params);
				helpHide = false;
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screen_W * 1.065f), (int)(screen_W * 1.065f * mask_H / mask_W));
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = (int)(-screen_W * 1.035f);
				help.setLayoutParams(params);
				helpHide = true;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; getInt gives 0 if "style" is absent.
		base_style = getIntent().getExtras().getInt("style");
		
		loadContentView();

	}
	
	/**
	 * setContentView replaces the whole hierarchy, so initUI must look up every view and set its
	 * listeners again after each call.
	 */
	private void loadContentView() {
		if(base_style == 0){
			setContentView(R.layout.activity_choosetheme);
		}else if(base_style == 1){
			setContentView(R.layout.activity_choosetheme1);
		}else{
			setContentView(R.layout.activity_choosetheme_qinglv);
		}
		initUI();
		super.showNeice();
	}

	protected void initUI() {		
		ll = (RelativeLayout) findViewById(R.id.lay_theme_ll_touch);
		ll.setOnTouchListener(this);
		iv_theme1 = (ImageView) findViewById(R.id.theme_imageView1);
		iv_theme2 = (ImageView) findViewById(R.id.theme_imageView2);
		iv_theme3 = (ImageView) findViewById(R.id.theme_imageView3);
		iv_theme4 = (ImageView) findViewById(R.id.theme_imageView4);
		iv_theme5 = (ImageView) findViewById(R.id.theme_imageView5);
		iv_theme6 = (ImageView) findViewById(R.id.theme_imageView6);
		iv_themett = (ImageView) findViewById(R.id.theme_imageView_tt);
		iv_themebb = (ImageView) findViewById(R.id.theme_imageView_bb);
		iv_themeChange = (ImageView) findViewById(R.id.theme_imageView_change);
		iv_themeChange.setOnClickListener(this);
		iv_toVip = (ImageView) findViewById(R.id.imageView_left_tips);
		iv_toVip.setOnClickListener(this);
		
		// iv_theme6 switches between styles 0 and 1 through onClick; in the third layout its click
		// listener is cleared.
		if(base_style == 0){
			iv_theme6.setOnClickListener(this);
		}else if(base_style == 1){
			iv_themeGoBackSNL = (ImageView) findViewById(R.id.imageViewgoBackSNL);
			iv_themeGoBackSNL.setOnClickListener(this);
			iv_theme6.setOnClickListener(this);
		}else{
			iv_theme6.setOnClickListener(null);
		}
				

		if(base_style == 0 || base_style == 1){
			help = (ImageView) findViewById(R.id.imageView_help);
			help.setVisibility(View.VISIBLE);
		
			// A nonzero mask_W means the help was measured in an earlier layout of this activity,
			// so the park position is set directly and timerShowHelp is not scheduled again.
			if(mask_W == 0){
				getPicW();
				helpHide = true;
				help.setOnClickListener(this);
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screen_W * 1.065f), (int)(screen_W * 1.065f * mask_H / mask_W));
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = (int)(-screen_W * 1.035f);
				help.setLayoutParams(params);
				helpHide = true;
				help.setOnClickListener(this);
			}
		}
	}

	private void getPicW() {
		// Measuring waits for preDrawLis, because getMeasuredWidth is 0 before layout.
		vto = help.getViewTreeObserver();
		vto.addOnPreDrawListener(preDrawLis);
		
	}
      
	private void timerShowHelp() {
		SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// The counter is read and written under the key "prosonHelpNum"; it grows when the slide
		// is scheduled, not when it shows, so at most two launches ever get the automatic slide.
		int personHelpNum = sharedPreferences.getInt("prosonHelpNum", 0);
		if(personHelpNum < 2){
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// The timer runs on its own thread. The message moves ani() onto the main
					// thread, which is required because ani() changes views. Its one task done,
					// the timer's thread ends.
					handler.sendEmptyMessage(1100);
					timer.cancel();
				}
			}, 2000);
			// Saved with commit, which writes synchronously before this method returns.
			personHelpNum ++;
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("prosonHelpNum", personHelpNum);
			editor.commit();
		}
	}

	
	public void ani() {
		TranslateAnimation  StateChangeAni ;
		// Hidden help moves right by 1.035 screen widths to margin 0 and the covers stop taking
		// input while it covers them; shown help moves back and input returns. The help's own
		// click listener stays set, so tapping it always toggles it.
		if(helpHide) {
			StateChangeAni = new TranslateAnimation(0, screen_W * 1.035f,0,0);
			ll.setOnTouchListener(null);
			iv_themeChange.setOnClickListener(null);
			iv_theme6.setOnClickListener(null);
		}else{
			StateChangeAni = new TranslateAnimation(0, -screen_W * 1.035f,0,0);
			ll.setOnTouchListener(this);
			iv_themeChange.setOnClickListener(this);
			// Matches initUI, which gives iv_theme6 a click listener only in styles 0 and 1.
			if(base_style == 0 || base_style == 1){
				iv_theme6.setOnClickListener(this);
			}
		}
		StateChangeAni.setAnimationListener(listener);
		StateChangeAni.setFillAfter(true);
		StateChangeAni.setDuration(200);
		help.startAnimation(StateChangeAni);

	}
	@Override
	protected void onResume() {
		// Jump leaves the dragged cover translated, so covers are put back here when the screen
		// returns; iv_theme2 is never dragged.
		iv_theme1.setTranslationX(0);
		iv_theme1.setTranslationY(0);
		iv_theme3.setTranslationX(0);
		iv_theme3.setTranslationY(0);
		iv_theme4.setTranslationX(0);
		iv_theme4.setTranslationY(0);
		iv_theme5.setTranslationX(0);
		iv_theme5.setTranslationY(0);
		iv_theme6.setTranslationX(0);
		iv_theme6.setTranslationY(0);
		super.onResume();
	}
	protected void reset() {
		// drag_IV is null until a press first lands on a cover.
		drag_IV.setTranslationX(0);
		drag_IV.setTranslationY(0);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Coordinates are relative to ll; the ranges below treat the covers as a grid below the
		// iv_themett band, with rows as tall as iv_theme1, iv_theme2 and iv_theme3.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y_origin = event.getY();
				x_origin = event.getX();
				// offsets belong to a single gesture
				offset_x_record = 0;
				offset_y_record = 0;
				Log.e("x", " "+x_origin);
				// Example: band 100 and rows of 300 give rows at y 100–400, 400–700 and 700–1000;
				// a left-side press in row 2 or exactly on an edge matches nothing and starts no
				// drag.
				if(x_origin < iv_theme1.getWidth() && y_origin >iv_themett.getHeight() && y_origin < iv_themett.getHeight()+iv_theme1.getHeight()){
					is_drag = true;
					drag_IV = iv_theme1;
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_11_p);
					}else if(base_style == 1){
						drag_IV.setImageResource(R.drawable.shengruxiahua_11_p);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_11_p);
					}
				}				
				else if(x_origin < iv_theme3.getWidth() && y_origin >iv_themett.getHeight()+iv_theme1.getHeight()+iv_theme2.getHeight() && y_origin < iv_themett.getHeight()+iv_theme1.getHeight()+iv_theme2.getHeight()+iv_theme3.getHeight()){
					is_drag = true;
					drag_IV = iv_theme3;
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_31_p);
					}else if(base_style == 1){
						drag_IV.setImageResource(R.drawable.shengruxiahua_31_p);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_31_p);
					}
				}
				else if(x_origin > iv_theme1.getWidth() && y_origin >iv_themett.getHeight() && y_origin < iv_themett.getHeight()+iv_theme1.getHeight()){
					Log.e("x", " "+x_origin);
					is_drag = true;
					drag_IV = iv_theme4;
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_41_p);
					}else if(base_style == 1){
						drag_IV.setImageResource(R.drawable.shengruxiahua_41_p);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_41_p);
					}
				}
				else if(x_origin > iv_theme2.getWidth() && y_origin >iv_themett.getHeight()+iv_theme1.getHeight() && y_origin < iv_themett.getHeight()+iv_theme1.getHeight()+iv_theme2.getHeight()){
					is_drag = true;
					drag_IV = iv_theme5;
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_51_p);
					}else if(base_style == 1){
						drag_IV.setImageResource(R.drawable.shengruxiahua_51_p);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_51_p);
					}
				}
				else if(x_origin > iv_theme3.getWidth() &&  y_origin >iv_themett.getHeight()+iv_theme1.getHeight()+iv_theme2.getHeight() && y_origin < iv_themett.getHeight()+iv_theme1.getHeight()+iv_theme2.getHeight()+iv_theme3.getHeight()){
					is_drag = true;
					// iv_theme6 gets no pressed image and, on release, never reaches Jump; it only
					// snaps back.
					drag_IV = iv_theme6;
				}
				else{
					is_drag = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Each cover moves only in its direction and within one cover size: 1 down, 3 up,
				// 5 left up to 0.9 width, 4 down-left, 6 up-left; a move outside its band is
				// ignored and the cover keeps its last position.
				float offset_x = event.getX() - x_origin;
				float offset_y = event.getY() - y_origin;		
				if (is_drag) {
					if(drag_IV == iv_theme1 && offset_y > 0 && offset_y < iv_theme2.getHeight()){
						offset_y_record = offset_y;
						drag_IV.setTranslationY(offset_y);
					}else if(drag_IV == iv_theme3 && offset_y > -iv_theme2.getHeight() && offset_y < 0){
						offset_y_record = offset_y;
						drag_IV.setTranslationY(offset_y);
					}else if(drag_IV == iv_theme5 && offset_x > - iv_theme2.getWidth() * 0.9  && offset_x < 0){
						offset_x_record = offset_x;
						drag_IV.setTranslationX(offset_x);
					}else if(drag_IV == iv_theme4 && offset_x > - iv_theme2.getWidth()  && offset_x < 0 && offset_y > 0 && offset_y < iv_theme2.getHeight()){
						offset_x_record = offset_x;
						offset_y_record = offset_y;
						drag_IV.setTranslationY(offset_y);
						drag_IV.setTranslationX(offset_x);
					}else if(drag_IV == iv_theme6 && offset_x > - iv_theme2.getWidth() && offset_x < 0 && offset_y < 0 && offset_y > -iv_theme2.getHeight()){
						offset_x_record = offset_x;
						offset_y_record = offset_y;
						drag_IV.setTranslationY(offset_y);
						drag_IV.setTranslationX(offset_x);
					}
				}		
			
				break;

			case MotionEvent.ACTION_UP:
					float offsetx_ = offset_x_record;
					float offsety_ = offset_y_record;
				// Example: iv_theme2 height 300 means cover 1 opens its template only if its last
				// accepted offset was between 270 and 300.
				if (is_drag && drag_IV == iv_theme1 && offsety_ > iv_theme2.getHeight()*0.9) {
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_11);
					}else if(base_style == 1){
						drag_IV.setImageResource( R.drawable.shengruxiahua_11);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_11);
					}
					// Template numbers: style 0 gives 1–4, style 1 gives 11–14, style 3 gives
					// 31–34.
					Jump(base_style*10 + 1);
				}else if(is_drag && drag_IV == iv_theme3 && offsety_ < -iv_theme2.getHeight()*0.9 ){
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_31);
					}else if(base_style == 1){
						drag_IV.setImageResource(R.drawable.shengruxiahua_31);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_31);
					}
					Jump(base_style*10 + 2);
				}else if(is_drag && drag_IV == iv_theme4 && offsety_ > iv_theme2.getHeight()*0.9 && offsetx_ < - iv_theme2.getWidth() *0.5) {
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_41);
					}else if(base_style == 1){
						drag_IV.setImageResource(R.drawable.shengruxiahua_41);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_41);
					}
					Jump(base_style*10 + 3);
				}else if(is_drag && drag_IV == iv_theme5 && offsetx_ < - iv_theme2.getWidth()*0.5) {
					if(base_style == 0){
						drag_IV.setImageResource(R.drawable.shangnvlang_51);
					}else if(base_style == 1){
						drag_IV.setImageResource(R.drawable.shengruxiahua_51);
					}else if(base_style == 3){
						drag_IV.setImageResource(R.drawable.qinglv_51);
					}
					Jump(base_style*10 + 4);
				}else if (is_drag) {					
					if(drag_IV == iv_theme1){
						if(base_style == 0){
							drag_IV.setImageResource(R.drawable.shangnvlang_11);
						}else if(base_style == 1){
							drag_IV.setImageResource( R.drawable.shengruxiahua_11);
						}else if(base_style == 3){
							drag_IV.setImageResource(R.drawable.qinglv_11);
						}
					}else if(drag_IV == iv_theme3){
						if(base_style == 0){
							drag_IV.setImageResource(R.drawable.shangnvlang_31);
						}else if(base_style == 1){
							drag_IV.setImageResource(R.drawable.shengruxiahua_31);
						}else if(base_style == 3){
							drag_IV.setImageResource(R.drawable.qinglv_31);
						}
					}else if(drag_IV == iv_theme4){
						if(base_style == 0){
							drag_IV.setImageResource(R.drawable.shangnvlang_41);
						}else if(base_style == 1){
							drag_IV.setImageResource(R.drawable.shengruxiahua_41);
						}else if(base_style == 3){
							drag_IV.setImageResource(R.drawable.qinglv_41);
						}
					}else if(drag_IV == iv_theme5){
						if(base_style == 0){
							drag_IV.setImageResource(R.drawable.shangnvlang_51);
						}else if(base_style == 1){
							drag_IV.setImageResource( R.drawable.shengruxiahua_51);
						}else if(base_style == 3){
							drag_IV.setImageResource(R.drawable.qinglv_51);
						}
					}
					drag_IV.setTranslationX(0);
					drag_IV.setTranslationY(0);

				}
				// Cleared on every release, so the next gesture must begin with a fresh press on a
				// cover.
				is_drag = false;
				break;

		}
		// Consuming every event, ACTION_DOWN included, keeps MOVE and UP events coming to this
		// listener.
		return true;
	}

	/**
	 *
	 * @param style 模板编号，即 base_style*10 + 1~4
	 */
	public void Jump(int style) {
		Intent intent = new Intent();
		// Only cover 1 in style 3 (3*10 + 1) opens EditDoubleActivity; the other numbers, 32–34
		// included, go to EditActivity.
		if (style==31) {
			// 进入双人编辑界面
			intent.setClass(MubanChooseActivity.this, EditDoubleActivity.class);
		}
		else{
			// 进入单人编辑界面
			intent.setClass(MubanChooseActivity.this, EditActivity.class);
			
		}
		intent.putExtra("style", style);
		startActivity(intent);
	}
	public void JumpToVip(){
		Intent intent = new Intent();
		intent.setClass(MubanChooseActivity.this, VipActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// iv_theme6 toggles between 0 and 1; in the third layout its click listener is cleared, so
		// this branch does nothing there.
		if(iv_theme6 == view){
			if(base_style == 0){
				base_style = 1;
				loadContentView();
			}else if(base_style == 1){
				base_style = 0;
				loadContentView();
			}			
		}else if(iv_themeChange == view){
			// Leaving style 3 always returns to 0, even when style 3 was entered from 1.
			if(base_style == 0 || base_style == 1){
				base_style = 3;
				loadContentView();
			}else if(base_style == 3){
				base_style = 0;
				loadContentView();
			}
		}else if(iv_themeGoBackSNL== view){
			// iv_themeGoBackSNL is looked up only in style 1, so this branch is checked against
			// base_style before reloading.
			if(base_style == 1){
				base_style = 0;
				loadContentView();
			}
		}else if( help == view){
			ani();
		}else if(iv_toVip == view){
			JumpToVip();
		}
		
	}

}
