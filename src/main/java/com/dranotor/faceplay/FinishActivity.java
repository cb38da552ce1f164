/*
 * Result screen driven by two extras: productionpath names the image file to show, and
 * personORlovers picks between two layouts. Touches on the slide strip move a handle and, past a
 * threshold, forward the same path to the choosing screen, while taps go through one click
 * handler. Save and share both render the draw_show container to a bitmap in a background task and
 * write it as a JPEG under faceplay/Zhipin on external storage. The written file's path is kept in
 * productionpath, which both actions check first, so after one successful write save only shows a
 * toast and share reuses that file.
 */
package com.dranotor.faceplay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotor.faceplay.text.TextShow;
import com.dranotor.view.DialogView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Result screen. It shows the produced image and a random caption. A slider opens
 * ProductionChooseActivity, and save and share render draw_show into a JPEG file.
 */
public class FinishActivity extends BaseActivity implements
        View.OnTouchListener, View.OnClickListener {
    private LinearLayout draw_show; // 用来绘图保存的view
    private ImageView imageView_save, imageView_share;
    private ImageView iv_toVip; // 跳转会员界面的imageview
    private ImageView imageView_slide_center,imageview_goback;// 滑动条上面的图片
    private RelativeLayout lay_pic_choose_touch;// 放置滑动条上面图片的view
    private TextView zhipin; // 创意图层的显示
    private Dialog dealingDialog;
    /**
     * Appended to the external storage root; the folder is created on the first write if it is
     * missing.
     */
    private static final String faceStyle_savePath = File.separator + "faceplay"
            + File.separator + "Zhipin";
    private String productionpath; // 保存图片的路径
    private float x_origin; // 放置按下的位置
    /**
     * Set only when a press starts near the strip's left edge, so drags begun elsewhere never move
     * the handle.
     */
    private boolean is_drag=false;
    /**
     * Read from personORlovers with default 1; 1 selects the personal layout and any other value
     * the lovers layout.
     */
    private int type;
    /**
     * Source image path from the intent; it is shown in imageView_show and handed on by jump(). It
     * is separate from productionpath, which holds the rendered output.
     */
    String path = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle.
        Bundle mbundle=getIntent().getExtras();
        path=mbundle.getString("productionpath");
        type=mbundle.getInt("personORlovers", 1);
        if(type==1){
        	setContentView(R.layout.activity_finish_personal1);
        }else{
        	setContentView(R.layout.activity_finish_lovers1);
        }
        super.showNeice();
        // initui looks views up by id, so it needs the layout set just above.
        initui();
    }

    /**
     * 界面初始化
     */
    @SuppressWarnings("deprecation")
    public void initui() {
    	// Each of these ids must exist in both finish layouts, since initui runs unchanged for
    	// either type.
    	imageview_goback=(ImageView) findViewById(R.id.imageView_tips_top);
    	imageview_goback.setOnClickListener(this);
        draw_show = (LinearLayout) findViewById(R.id.canvas_show);
        imageView_save = (ImageView) findViewById(R.id.imageView_save);
        imageView_save.setOnClickListener(this);
        imageView_share = (ImageView) findViewById(R.id.imageView_share);
        imageView_share.setOnClickListener(this);
        iv_toVip = (ImageView) findViewById(R.id.imageView_left_tips);
        iv_toVip.setOnClickListener(this);
        lay_pic_choose_touch = (RelativeLayout) findViewById(R.id.relativeLayout_slidetouch);
        lay_pic_choose_touch.setOnTouchListener(this);
        imageView_slide_center = (ImageView) findViewById(R.id.imageView_main_slide);
        ImageView show_ = (ImageView) findViewById(R.id.imageView_show);
        Bitmap pic_bmp = BitmapFactory.decodeFile(path);
        show_.setImageBitmap(pic_bmp);
        zhipin = (TextView) findViewById(R.id.textView_finish_zhipin);
        zhipin.setOnClickListener(this);
        // loadText is called before the first getOneRandomText, and each later caption click draws
        // another one.
        TextShow.loadText();
        zhipin.setText(TextShow.getOneRandomText());
    }

    /**
     * 重写回到当前页面处理事件
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // After a successful slide the handle is left translated while ProductionChooseActivity is
        // open, so it is moved back to the start on return.
        imageView_slide_center.setTranslationX(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // Only the slide strip is handled; other views get false, so their own handling goes on.
        if (v instanceof RelativeLayout && v == lay_pic_choose_touch) {//当前的点击的view是设置滑动条的view时
        	Log.e("tag", "tag");
            // Masking drops the pointer-index bits so the switch compares only the action code.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://点击时启用监听
                x_origin = event.getX();
                // getX() is relative to the strip, so this accepts presses in its leftmost 50 px.
                if (Math.abs(x_origin) < 50) {
                	is_drag=true;
                }
                break;
            case MotionEvent.ACTION_MOVE://移动时记录滑动位置
                // The handle follows the finger only for offsets strictly between 0 and 75% of the
                // strip width; on a 400 px strip, moving past 300 px leaves it where it last was.
                float offset = event.getX() - x_origin;
                if (is_drag && offset > 0
                        && offset < lay_pic_choose_touch.getWidth() * 0.75) {
                    imageView_slide_center.setTranslationX(offset);
                }
                break;
            case MotionEvent.ACTION_UP://松开时滑动距离足够则跳转
                float offset_ = event.getX() - x_origin;
                // A release at 60% of the width or more opens the next screen, which is 240 px on
                // a 400 px strip; shorter drags send the handle back to 0.
                if (is_drag && offset_ >= lay_pic_choose_touch.getWidth() * 0.6) {
                    jump();
                } else {
                    imageView_slide_center.setTranslationX(0);
                }
                // Cleared on every release, so the next gesture must again start at the left edge.
                is_drag = false;
                break;
            }
            // Returning true for the strip keeps the following MOVE and UP events coming to this
            // listener.
            result = true;
        }
        return result;
    }

    /**
     * 跳转
     */
    public void jump() {
        Intent intent = new Intent();
        intent.setClass(this, ProductionChooseActivity.class);
        // The source image path is passed under the productionpath key, not the rendered file.
        intent.putExtra("productionpath", path);
        startActivity(intent);
    }

    /**
     * 会员界面的跳转
     */
	public void JumpToVip() {
		// Opens VipActivity with no extras.
		Intent intent = new Intent();
		intent.setClass(this, VipActivity.class);
		startActivity(intent);
	}
    /**
     * 保存
     */
    private void save() {
        // A non-null productionpath means a render was already written, so no new file is made and
        // the user only sees a toast.
        if (productionpath != null) {
            Toast.makeText(this, "已保存！", Toast.LENGTH_SHORT).show();
        } else {
            new AsyncTask<Void, Void, Boolean>() {

                // Runs on the UI thread after doInBackground; it closes the loading dialog opened
                // in onPreExecute and reports the Boolean that doInBackground returned.
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (dealingDialog != null & dealingDialog.isShowing()) {
                        dealingDialog.dismiss();
                    }
                    if (result) {
                        Toast.makeText(FinishActivity.this, "保存成功！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FinishActivity.this, "保存失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // A new dialog is made for each task and stored in the field so onPostExecute
                    // can dismiss it.
                    dealingDialog = DialogView.createLoadingDialog(
                            FinishActivity.this, "正在生成...");
                    dealingDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // draw_show must already be laid out, as its current width and height size the
                    // bitmap it is drawn into.
                    Bitmap bitmap = Bitmap.createBitmap(draw_show.getWidth(),
                            draw_show.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    draw_show.draw(canvas);
                    String rootpath = Environment
                            .getExternalStorageDirectory().getAbsolutePath();
                    File file = new File(rootpath + faceStyle_savePath);
                    // The file name comes from getTimeString, so each render writes a timestamped
                    // file in the Zhipin folder.
                    productionpath = file.getPath() + File.separator
                            + getTimeString(true);
                    Log.e("productionpath", productionpath);
                    // If a plain file occupies the folder path, it is deleted and replaced by the
                    // directory so the stream below can open.
                    if (!file.exists()) {
                        file.mkdirs();
                    } else if (!file.isDirectory()) {
                        file.delete();
                        file.mkdirs();
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(productionpath);
                        // JPEG at the best quality, as the .jpg name says.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        // Called only after the stream is closed, with both the folder and the new
                        // file.
                        scanPicture(file, new File(productionpath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing was saved, so the next tap renders and writes again.
                        productionpath = null;
                        return false;
                    }
                    // true makes onPostExecute show the success toast.
                    return true;
                }
            }.execute();
        }
    }

    /**
     * 分享
     */
    private void share() {
        if (productionpath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(productionpath)));
            intent.putExtra(Intent.EXTRA_TEXT, "分享");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, "分享"));
        } else {
            // Otherwise the same render and write as in save runs first, and the chooser opens
            // only if it succeeded.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (dealingDialog != null & dealingDialog.isShowing()) {
                        dealingDialog.dismiss();
                    }
                    if (result) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(new File(productionpath)));
                        intent.putExtra(Intent.EXTRA_TEXT, "分享");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        intent.setType("image/*");
                        startActivity(Intent.createChooser(intent, "分享"));
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dealingDialog = DialogView.createLoadingDialog(
                            FinishActivity.this, "正在生成...");
                    dealingDialog.show();
                }
                @Override
                protected Boolean doInBackground(Void... params) {
                    Bitmap bitmap = Bitmap.createBitmap(draw_show.getWidth(),
                            draw_show.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    draw_show.draw(canvas);
                    String rootpath = Environment
                            .getExternalStorageDirectory().getAbsolutePath();
                    File file = new File(rootpath + faceStyle_savePath);
                    productionpath = file.getPath() + File.separator
                            + getTimeString(true);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(productionpath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        scanPicture(file, new File(productionpath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reset so the next save or share renders again instead of pointing at a
                        // file that was not written.
                        productionpath = null;
                        return false;
                    }
                    return true;
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // ImageView does not extend TextView, so each clickable view falls into just one branch.
        if (v instanceof TextView) {
            if(zhipin==v){
                zhipin.setText(TextShow.getOneRandomText());
            }
        } else if (v instanceof ImageView) {
            if (iv_toVip == v) {
                JumpToVip();
            } else if (imageView_save == v) {
                save();
            } else if (imageView_share == v) {
                share();
            }else if(imageview_goback==v){
            	this.finish();
            }
        }
    }
    /**
	 * 根据时间戳创建文件名
	 * 
	 * @param is_camera
	 *            未使用
	 * @return String
	 */
	public String getTimeString(boolean is_camera) {
		// Uses the current local time, giving a name of the form zhipin_yyyyMMdd_HHmmss.jpg; two
		// renders within the same second get the same name, and the later write replaces the file.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
		return "zhipin" + dateFormat.format(date) + ".jpg";
	}
}
