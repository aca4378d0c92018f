/*
 * Runs a five-page swipeable intro with dot indicators that ends in a button leading to the
 * welcome screen. onCreate loads one full-size ImageView for each drawable and one dot for each
 * page. It then attaches the inner adapter, which serves the cached views, and the inner page
 * listener, which moves the enabled dot. On the last page the listener fades out iconView and
 * fades in nextButton, and swiping back to the second-to-last page reverses that swap. Tapping the
 * button starts WelcomeActivityV2 and finishes this activity.
 */
package com.belrevex.magic.view.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.happyrun.R;
import com.belrevex.magic.util.BitmapUtil;
import com.belrevex.magic.util.MyAnimationsUtil;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import java.util.ArrayList;
import java.util.List;

public class GuideActivityV2 extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private int currentPage;
	private ImageView[] indicators;
	private List<ImageView> pageViews;
	private LinearLayout indicatorLayout;
	private int[] pageResIds;
	private Button nextButton;
	private ImageView iconView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_v2);

		// Must come before the dot loop, which adds children to indicatorLayout.
		initViews();

		// The array order is the page order, and the listener's last and second-to-last checks use
		// its length, so adding a page moves where the button appears.
		pageResIds = new int[] { R.drawable.guide01, R.drawable.guide02,
				R.drawable.guide03, R.drawable.guide04, R.drawable.guide05 };

		pageViews = new ArrayList<ImageView>();
		// 加载view
		for (int i = 0; i < pageResIds.length; i++) {
			ImageView iv = new ImageView(GuideActivityV2.this);
			iv.setImageBitmap(BitmapUtil.readBitmap(GuideActivityV2.this,
					pageResIds[i]));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(iv);
		}

		indicators = new ImageView[pageViews.size()];

		// 加载小圆点
		for (int i = 0; i < pageResIds.length; i++) {
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.sel_guide_round);
			imgView.setPadding(5, 5, 5, 5);
			indicatorLayout.addView(imgView);
			// Matches imgView only while indicatorLayout starts with no children of its own.
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
		}

		indicators[0].setEnabled(true);

		for (int i = 1; i < indicators.length; i++) {
			indicators[i].setEnabled(false);
		}

		// 关联适配器
		viewPager.setAdapter(new GuidePagerAdapter());
		// 添加监听事件
		viewPager.setOnPageChangeListener(new GuidePageListener());
	}

	private void initViews() {
		iconView = (ImageView) findViewById(R.id.icon);
		viewPager = (ViewPager) findViewById(R.id.buyingguide);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_buyingguide_indicator);
		nextButton = (Button) findViewById(R.id.btn_rightnow);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rightnow:
			Intent intent = new Intent();
			intent.setClass(GuideActivityV2.this, WelcomeActivityV2.class);
			startActivity(intent);
			// Finishing right after starting the welcome screen keeps the intro off the back
			// stack, so Back does not return to it.
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 指引页面数据适配器
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Equals pageViews.size(), since onCreate builds one view for each drawable.
			return pageResIds.length;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));

			// The view itself is returned as the page key, so isViewFromObject below compares by
			// identity and views are reused rather than rebuilt.
			return pageViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;

		}
	}

	private class GuidePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;

			for (int i = 0; i < indicators.length; i++) {
				if (i == arg0) {
					indicators[i].setEnabled(true);
				} else {
					indicators[i].setEnabled(false);
				}
			}

			// With five pages this fires at index 4: the icon fades out over 500 ms and the button
			// fades in and becomes clickable.
			if (currentPage == pageResIds.length - 1) {
				iconView.startAnimation(MyAnimationsUtil
						.getINVisibleAnimation(500));

				iconView.setVisibility(View.INVISIBLE);
				nextButton.startAnimation(MyAnimationsUtil
						.getVisibleAnimation(500));

				nextButton.setVisibility(View.VISIBLE);
				nextButton.setClickable(true);
			} else if (currentPage == pageResIds.length - 2) {
				// Without this check, arriving at index 3 from index 2, where the button is
				// already hidden, would replay the fade-in of the icon.
				if (nextButton.getVisibility() == View.VISIBLE) {
					nextButton.startAnimation(MyAnimationsUtil
							.getINVisibleAnimation(500));
					nextButton.setVisibility(View.INVISIBLE);
					nextButton.setClickable(false);

					iconView.startAnimation(MyAnimationsUtil
							.getVisibleAnimation(500));
					iconView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
