/*
 * Introduces the bracelet's features over five pages: each page has an image with a matching title
 * and detail text. Image views are prebuilt in onCreate and served by an inner adapter. A page
 * listener updates currentPage, the texts and the buttons. Next on the last page, like the close
 * button and the back key, only finishes this activity.
 */
package com.belrevex.magic.view.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * V2手环功能介绍
 * 
 */
public class BraceletNewGuideActivity extends Activity implements
		View.OnClickListener {
	private ImageButton closeButton;
	private ImageButton backButton;
	private Button nextButton;
	private ViewPager viewPager;
	private List<ImageView> pageViews;
	/**
	 * pageImages, titles and details are parallel five-entry arrays indexed by page number.
	 */
	private int[] pageImages;
	private int currentPage;
	private TextView titleView;
	private TextView detailView;
	private String[] titles;
	private String[] details;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bracelet_guide_v2);

		initViews();

		pageImages = new int[] { R.drawable.braceletguide_page1,
				R.drawable.braceletguide_page2, R.drawable.braceletguide_page3,
				R.drawable.braceletguide_page4, R.drawable.braceletguide_page5 };
		pageViews = new ArrayList<ImageView>();

		titles = new String[] { "佩戴手环", "收集运动数据", "收集睡眠数据", "切换模式", "数据同步" };
		details = new String[] {
				"手环采用安全材质，不会产生伤害性辐射，可以放心的佩戴",
				"乐跑手环始终处于开启状态，它会全天记录您的运动信息和消耗的卡路里",
				"切换至" + "<font color='#fe7918'>睡眠模式</font>" + "时，乐跑手环会监测您的睡眠数据",
				"手环可在" + "<font color='#fe7918'>运动模式</font>" + "和"
						+ "<font color='#fe7918'>睡眠模式</font>" + "之间切换，连续快速敲击乐跑手环直至手环震动，说明您正在切换模式(对芯片带指示灯那面进行垂直敲击)",
				"启动应用后，请将手环芯片插入手机音频接口中等待数据同步" };

		// The listener fires only on page changes, so the first page's title and text are set
		// here; details[0] has no markup, so plain setText shows it as written.
		titleView.setText(titles[0]);
		detailView.setText(details[0]);

		// Builds one ImageView per image, so pageViews.size() matches the adapter count and the
		// last-page checks.
		for (int i = 0; i < pageImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(BitmapUtil.readBitmap(this,
					pageImages[i]));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			pageViews.add(imageView);
		}

		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new NewGuidePagerAdapter());
		viewPager.setOnPageChangeListener(new NewGuidePageListener());
	}

	/**
	 * 初始化界面布局
	 */
	private void initViews() {
		detailView = (TextView) findViewById(R.id.detail);
		titleView = (TextView) findViewById(R.id.title);
		closeButton = (ImageButton) findViewById(R.id.close);
		backButton = (ImageButton) findViewById(R.id.back);
		nextButton = (Button) findViewById(R.id.next);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The back key just closes the guide, whatever page is showing.
		closeButton.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close: // 关闭
			finish();
			break;

		case R.id.next: // 下一页
			if (currentPage != pageViews.size() - 1) {
				viewPager.setCurrentItem(currentPage + 1);
			} else {
				// On the last page, next reuses the close handler, so finishing the guide and
				// closing it behave the same.
				closeButton.performClick();
			}
			break;

		case R.id.back: // 上一页
			if (currentPage != 0) {
				viewPager.setCurrentItem(currentPage - 1);
			}
			break;

		}
	}

	/**
	 * 手环功能介绍翻页适配器
	 * 
	 */
	class NewGuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageImages.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
	}

	/**
	 * 手环功能介绍 翻页监听
	 * 
	 */
	private class NewGuidePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;

			titleView.setText(titles[arg0]);
			// Html.fromHtml is needed for the third and fourth pages, whose texts put the mode
			// names in orange font tags.
			detailView.setText(Html.fromHtml(details[arg0]));

			// Example: at page index 4, next shows "完成" (done); at any earlier page it shows "下一步"
			// (next).
			if (arg0 == pageViews.size() - 1) {
				nextButton.setText("完成");
			} else {
				nextButton.setText("下一步");
			}

			if (arg0 == 0) {
				// INVISIBLE keeps the back button's place in the layout on the first page.
				backButton.setVisibility(View.INVISIBLE);
			} else {
				backButton.setVisibility(View.VISIBLE);
			}
		}

	}
}
