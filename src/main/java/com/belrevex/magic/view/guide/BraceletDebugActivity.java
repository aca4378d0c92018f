/*
 * Walks the user through the bracelet debugging steps as a four-page ViewPager of images, with a
 * matching text line for each page. onCreate builds the image views once and gives them to an
 * inner adapter that reuses those same instances. A page-change listener keeps currentPage, the
 * text and the buttons in sync. The back and next buttons move through the pages by way of
 * currentPage. On the last page, next calls the application-wide exit and then closes this screen.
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
import com.belrevex.magic.util.SysApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环调试
 * 
 */
public class BraceletDebugActivity extends Activity implements View.OnClickListener {
	private ImageButton closeButton;
	private ImageButton backButton;
	private Button nextButton;
	private ViewPager viewPager;
	private List<ImageView> pageViews;
	/**
	 * Parallel to details: index i pairs the i-th image with the i-th text, four entries each.
	 */
	private int[] pageImages;
	/**
	 * Starts at 0 and is changed only by the page listener; the back and next buttons step from
	 * it.
	 */
	private int currentPage;
	private String[] details;
	private TextView detailView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bracelet_debug);
		initViews();

		pageImages = new int[] { R.drawable.debug_img01, R.drawable.debug_img02,
				R.drawable.debug_img03, R.drawable.debug_img04 };
		pageViews = new ArrayList<ImageView>();

		details = new String[] {
				"先将手环插入充电器  并将充电器连接电脑",
				"持续敲击芯片直到看见中间的灯变为以下两种情况\n1盏灯亮 或者 3盏灯亮",
				"将芯片插入手机尝试同步",
				"如果尝试多次依然无法解决问题，请将手机型号及问题发送至邮箱：" +
				"<font color='#fe7918'>support@app.example</font>" };
		// The listener sets the text only when the page changes, so the first page's text is set
		// here. It is plain text, because details[0] has no markup.
		detailView.setText(details[0]);

		// One ImageView is made for each image up front, so pageViews.size() equals
		// pageImages.length, which the adapter and the last-page checks rely on.
		for (int i = 0; i < pageImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(BitmapUtil.readBitmap(this,
					pageImages[i]));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			pageViews.add(imageView);
		}

		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new DebugPagerAdapter());
		viewPager.setOnPageChangeListener(new DebugPageListener());
	}

	/**
	 * 初始化界面布局
	 */
	private void initViews() {
		detailView = (TextView) findViewById(R.id.detail);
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
		// The system back key is routed to the close button, which just finishes without the final
		// exit call.
		closeButton.performClick();
	} 

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close: // 关闭
			finish();
			break;

		case R.id.next: // 下一页
			// Example with four pages: at pages 0–2, next advances one page; at page 3 (size − 1)
			// it calls SysApplication's exit, finishes, and slides down.
			if (currentPage != pageViews.size() - 1) {
				viewPager.setCurrentItem(currentPage + 1);
			} else {
				SysApplication.getInstance().exit();
				finish();
				overridePendingTransition(0, R.anim.activity_slide_out_down);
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
	 * 手环调试翻页适配器
	 * 
	 */
	class DebugPagerAdapter extends PagerAdapter {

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
	 * 手环调试 翻页监听
	 * 
	 */
	private class DebugPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;
			// Newlines become <br> before Html.fromHtml, since HTML rendering would fold the "\n"
			// in the second step's text into a space; the markup also colours the email text on
			// the last page.
			detailView.setText(Html.fromHtml(details[arg0].replace("\n", "<br>")));

			// The last page relabels next as "完成" (done), matching the exit branch in onClick.
			if (arg0 == pageViews.size() - 1) {
				nextButton.setText("完成");
			} else {
				nextButton.setText("下一步");
			}

			if (arg0 == 0) {
				// INVISIBLE rather than GONE keeps the back button's space, so the other controls
				// don't shift on page 0.
				backButton.setVisibility(View.INVISIBLE);
			} else {
				backButton.setVisibility(View.VISIBLE);
			}
		}

	}
}
