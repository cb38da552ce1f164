/*
 * Home screen with a vertical slider: a timer swaps the center image every second until a press
 * near the middle of the touch area starts a drag. Dragging far enough up or down, or releasing
 * near the middle, opens MubanChooseActivity with a style extra. Any release or cancel restarts
 * the blinking, onPause stops the timer, and onResume starts a new one.
 */
package com.dranotor.faceplay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends BaseActivity implements View.OnTouchListener {
	private ImageView iv_touch, iv_index;
	private TimerTask timerTask;
	private Timer timer;
	private boolean showingCenter = false;
	private float y_origin;// 记录第一次摸到的位置
	private boolean is_drag;
	protected Resources mResources = null;
	protected DisplayMetrics mDisplayMetrics = null;
	/**
	 * Created on the main thread, so handleMessage changes the ImageView there; what values 10 and
	 * 11 choose between the two images.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==10) {
				iv_index.setImageResource(R.drawable.lay_index_centerindex);
			} else
			if (msg.what==11) {
					iv_index.setImageResource(R.drawable.indexlay_flash);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_index);
		showNeice();
		initUi();
	}

	static{
		System.loadLibrary("dlrc_opencv_java");
	}
	protected void initUi() {
		 mResources = getResources(); 
         mDisplayMetrics = mResources.getDisplayMetrics(); 
		iv_index = (ImageView) findViewById(R.id.lay_index_iv_index);
		iv_touch = (ImageView) findViewById(R.id.lay_index_iv_touch);
		iv_touch.setOnTouchListener(this);
	}

	protected void onResume() {
		super.onResume();
		iv_index.setTranslationY(0);
		// A cancelled Timer or TimerTask cannot be scheduled again, so every restart builds both
		// anew; the first swap comes after 1000 ms, then every 1000 ms.
		timer = new Timer();
		newTimerTask();
		timer.schedule(timerTask, 1000, 1000);
	}

	protected void onPause() {
		super.onPause();
		timerTask.cancel();
		if (timer != null) {
			timer.cancel();
		}
	}

	
	protected void Jump(int type) {
		// type 1 sends style 0, and any other value sends style 3.
		if (type == 1) {
			Intent intent = new Intent();
			intent.setClass(this, MubanChooseActivity.class);
			intent.putExtra("style",0);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MubanChooseActivity.class);
			intent.putExtra("style",3);
			startActivity(intent);
		}
	}

	private void newTimerTask() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread, so it only posts messages and flips showingCenter to
				// alternate between 10 and 11.
				if (!showingCenter) {
					handler.sendEmptyMessage(10);
					showingCenter = true;
				} else {
					handler.sendEmptyMessage(11);
					showingCenter = false;
				}
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 识别第一次轻压
			y_origin = event.getY();
			Log.e("y_origin", y_origin + "");
			// For a 200 px area the centre is 100, so a press counts only between y 71 and 129; it
			// then stops blinking and shows the pressed image.
			if (Math.abs(iv_touch.getHeight() / 2 - y_origin) < 30) {
				timerTask.cancel();
				if (timer != null) {
					timer.cancel();
				}
				iv_index.setImageResource(R.drawable.lay_index_centerindex_p);
				is_drag = true;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			float offset = event.getY() - y_origin;
			// The image follows the finger within 37.5% of the height either way, which is under
			// 75 px for a 200 px area.
			if ( is_drag
					&& Math.abs(offset) < iv_touch.getHeight() * 0.75 / 2) {
				iv_index.setTranslationY(offset);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			float offset_ = event.getY() - y_origin;
			// Release thresholds are 30% of the height, 60 px for 200 px: up opens style 0 through
			// Jump(1), down opens style 3 through Jump(0), and a release back near the middle
			// opens style 0 like a tap.
			if (is_drag
					&& offset_ <= -iv_touch.getHeight() * 0.6 / 2) {
				Jump(1);
			} else if (is_drag
					&& offset_ >= iv_touch.getHeight() * 0.6 / 2) {
				Jump(0);
			} else if (is_drag
					&& Math.abs(iv_touch.getHeight() / 2 - event.getY()) < 30) {
				Intent intent = new Intent();
				intent.setClass(this, MubanChooseActivity.class);
				intent.putExtra("style",0);
				startActivity(intent);
			} else {
				iv_index.setTranslationY(0);
			}
			// Blinking restarts after every release, whatever the outcome, on one timer only.
			timer.cancel();
			timer = new Timer();
			newTimerTask();
			timer.schedule(timerTask, 1000, 1000);
			is_drag = false;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never opens a screen; it only resets the image and restarts the
			// blinking.
			iv_index.setTranslationY(0);
			is_drag = false;
			timer.cancel();
			timer = new Timer();
			newTimerTask();
			timer.schedule(timerTask, 1000, 1000);
			break;
		}
		return true;
	}
}
