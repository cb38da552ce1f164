/*
 * Draws the picture named by the "productionpath" extra onto each product image and gives every
 * result its own ViewPager page. initUI builds the pages list once; the adapter, the arrow buttons
 * and the page taps all share that list. The page position is the only link between a page and its
 * tip: it indexes products when the pages are built and productTips when a page is selected. The
 * arrow buttons move one page at a time and stop at either end.
 */
package com.dranotor.faceplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Product chooser: the picture from "productionpath" shown on each product, one page each. The
 * buttons turn the pages, the tips follow the current page, and a tap on a page opens the
 * custom order page.
 */
public class ProductionChooseActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * products and productTips are parallel arrays: the tip at index i shows while page i is
	 * current, so both need the same length and order.
	 */
	private static final int[] products = { R.drawable.productionchoose1,
			R.drawable.productionchoose2, R.drawable.productionchoose3 };
	private static final int[] productTips = { R.drawable.productionchoose1_tips,
			R.drawable.productionchoose2_tips, R.drawable.productionchoose3_tips };

	private ViewPager vPager;
	private ImageView iv_tips, iv_lbtn, iv_rbtn;
	/**
	 * Filled once in initUI. onClick tells a page tap from a button tap by checking whether the
	 * view is in this list.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productionchoose2);
		super.showNeice();
		// If the file can't be decoded, decodeFile gives null, and showOnProduct then returns the
		// bare product image.
		String path = getIntent().getExtras().getString("productionpath");
		initUI(BitmapFactory.decodeFile(path));
	}

	private void initUI(Bitmap pic) {
		iv_tips = (ImageView) findViewById(R.id.imageView_tips);
		iv_lbtn = (ImageView) findViewById(R.id.imageView_production_lbtn);
		iv_rbtn = (ImageView) findViewById(R.id.imageView_production_rbtn);
		iv_lbtn.setOnClickListener(this);
		iv_rbtn.setOnClickListener(this);
		// Pages are added in array order, so page position i matches products[i] and
		// productTips[i].
		for (int product : products) {
			ImageView page = new ImageView(this);
			page.setImageBitmap(showOnProduct(product, pic));
			page.setOnClickListener(this);
			pages.add(page);
		}
		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The cached view itself is the key that isViewFromObject compares against.
				// destroyItem only detaches it, so each page bitmap lives as long as the activity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vPager.setOnPageChangeListener(this);
		// The tip for the first page is set here; after that, onPageSelected sets it.
		iv_tips.setImageResource(productTips[0]);
	}

	/**
	 * 把作品画在产品中间，占产品宽度的一半，保持比例
	 */
	private Bitmap showOnProduct(int product, Bitmap pic) {
		// Decoded resources are immutable, so Canvas needs a mutable ARGB_8888 copy to draw on.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), product)
				.copy(Bitmap.Config.ARGB_8888, true);
		if (pic != null) {
			// For example, a 600x800 product and a 300x400 picture give w 300, h 400, left 150 and
			// top 200, so the picture fills (150,200)-(450,600). Integer division truncates.
			int w = bmp.getWidth() / 2;
			int h = w * pic.getHeight() / pic.getWidth();
			int left = (bmp.getWidth() - w) / 2;
			int top = (bmp.getHeight() - h) / 2;
			// A null source rect scales the whole picture into the destination rect.
			new Canvas(bmp).drawBitmap(pic, null, new Rect(left, top, left + w, top + h), null);
		}
		return bmp;
	}

	@Override
	public void onClick(View v) {
		if (v == iv_lbtn) {
			if (vPager.getCurrentItem() > 0) {
				vPager.setCurrentItem(vPager.getCurrentItem() - 1);
			}
		} else if (v == iv_rbtn) {
			if (vPager.getCurrentItem() < pages.size() - 1) {
				vPager.setCurrentItem(vPager.getCurrentItem() + 1);
			}
		} else if (pages.contains(v)) {
			Intent intent = new Intent();
			intent.setClass(this, DingzhiActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onPageSelected(int position) {
		iv_tips.setImageResource(productTips[position]);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
