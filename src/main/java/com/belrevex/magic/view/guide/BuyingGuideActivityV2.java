/*
 * Shows a swipeable four-page buying guide with a row of dot indicators, plus buttons that open
 * the bracelet shop screen or leave. onCreate builds one full-size ImageView for each drawable in
 * pageResIds and one dot for each page. It then gives the views to the inner adapter and the dots
 * to the inner page listener, so all three read the same pageResIds, openBraceletShop and
 * indicators fields. Back presses and clicks go through onClick, which either hides the homepage
 * panel and its WebView or finishes the activity with a slide-down exit. onDestroy detaches and
 * destroys that WebView.
 */
package com.belrevex.magic.view.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrevex.happyrun.R;
import com.belrevex.magic.util.BitmapUtil;
import com.belrevex.magic.view.shop.ShopBraceletDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BuyingGuideActivityV2 extends Activity implements View.OnClickListener {

	private ViewPager exitGuide;
	private int currentPage;
	private ImageView[] indicators;
	private List<ImageView> openBraceletShop;
	private LinearLayout indicatorLayout;
	private int[] pageResIds;
	private Button rightNowButton, closeButton;
	private ImageButton backButton;
	private RelativeLayout homepageLayout;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buying_guide_v2);

		// initViews has to run before the loops below, because they add dots to indicatorLayout,
		// which stays null until it is looked up.
		initViews();

		// The order of these drawables is the page order, and the array's length sets the page
		// count, the view count and the dot count.
		pageResIds = new int[] { R.drawable.buyingguide_page1, R.drawable.buyingguide_page2,
				R.drawable.buyingguide_page3, R.drawable.buyingguide_page4 };

		openBraceletShop = new ArrayList<ImageView>();
		// 加载view
		for (int i = 0; i < pageResIds.length; i++) {
			ImageView iv = new ImageView(BuyingGuideActivityV2.this);
			iv.setImageBitmap(BitmapUtil.readBitmap(BuyingGuideActivityV2.this, pageResIds[i]));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			openBraceletShop.add(iv);
		}

		// Sized from the page list, which has one entry for each drawable, so its indices line up
		// with the dot loop below.
		indicators = new ImageView[openBraceletShop.size()];

		// 加载小圆点
		for (int i = 0; i < pageResIds.length; i++) {
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.guide_round);
			imgView.setPadding(5, 5, 5, 5);
			indicatorLayout.addView(imgView);
			// Reads the dot back as the layout's i-th child, which matches imgView only while
			// indicatorLayout holds no other children.
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
		}

		// Page 0 is shown first, so only its dot starts enabled; the page listener then keeps
		// exactly one dot enabled.
		indicators[0].setEnabled(true);

		for (int i = 1; i < indicators.length; i++) {
			indicators[i].setEnabled(false);
		}

		// 关联适配器
		exitGuide.setAdapter(new BuyingGuidePagerAdapter());
		// 添加监听事件
		exitGuide.setOnPageChangeListener(new BuyingGuidePageListener());
	}

	private void initViews() {
		homepageLayout = (RelativeLayout) findViewById(R.id.rl_lepao_homepage);
		exitGuide = (ViewPager) findViewById(R.id.buyingguide);
		webView = (WebView) findViewById(R.id.wv_lepao_homepage);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_buyingguide_indicator);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		rightNowButton = (Button) findViewById(R.id.btn_rightnow);
		closeButton = (Button) findViewById(R.id.btn_close_lepao_homepage);
		backButton.setOnClickListener(this);
		rightNowButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Decides whether Back closes the homepage panel or the whole guide; the close-button branch
	 * of onClick sets it to false.
	 */
	private boolean homepageShown;

	@Override
	public void onBackPressed() {
		if (homepageShown) {
			// Reuses the close-button branch of onClick, so Back and the close button reset the
			// panel the same way.
			closeButton.performClick();
		} else {
			closeGuide();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is removed from its parent before destroy() so it is no longer attached
			// to the window when it is torn down.
			homepageLayout.removeView(webView);
			webView.clearCache(true);
			webView.destroy();
		}
		super.onDestroy();
	}

	private void closeGuide() {
		// 关闭本页
		this.finish();
		// Must follow finish() to apply; 0 means no enter animation for the screen below while
		// this one slides down.
		overridePendingTransition(0, R.anim.activity_slide_out_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rightnow:
			openShop();
			break;
		case R.id.btn_close_lepao_homepage:
			// Brings the back button back and hides the panel, then clears the WebView cache so
			// the next showing does not reuse cached content.
			backButton.setVisibility(View.VISIBLE);
			homepageLayout.setVisibility(View.GONE);
			homepageShown = false;
			webView.clearCache(true);
			break;
		case R.id.btn_back:
			closeGuide();
			break;
		default:
			break;
		}
	}

	private void openShop() {
		startActivity(new Intent(this, ShopBraceletDetailActivity.class));
	}

	/**
	 * 指引页面数据适配器
	 */
	class BuyingGuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Equals openBraceletShop.size(), because onCreate adds one view for each entry in
			// pageResIds.
			return pageResIds.length;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(openBraceletShop.get(arg1));

			// The cached view is its own page key, so isViewFromObject can match by identity;
			// destroyItem only detaches it, and every bitmap loaded in onCreate stays in memory
			// while the activity lives.
			return openBraceletShop.get(arg1);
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

	private class BuyingGuidePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Enables only the dot whose index matches the selected page; selecting page 2 of 4
			// enables dot 2 and leaves dots 0, 1 and 3 disabled.
			currentPage = arg0;
			for (int i = 0; i < indicators.length; i++) {
				if (i == arg0) {
					indicators[i].setEnabled(true);
				} else {
					indicators[i].setEnabled(false);
				}
			}
		}
	}
}
