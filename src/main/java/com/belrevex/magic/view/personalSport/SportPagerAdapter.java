/*
 * Serves a fixed list of prebuilt views as ViewPager pages, using each page's View itself as the
 * page key, so isViewFromObject is a plain identity check.
 */
package com.belrevex.magic.view.personalSport;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class SportPagerAdapter extends PagerAdapter {

	private ArrayList<View> pages = null;

	public SportPagerAdapter(ArrayList<View> pages) {
		super();
		this.pages = pages;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, not an exception.
		return pages != null ? pages.size() : 0;
	}

	/**
	 * Inserts the page at child index 0 and returns that same View as the key; destroyItem later
	 * removes it by looking up the same position in the list.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pages.get(position));
	}

}
