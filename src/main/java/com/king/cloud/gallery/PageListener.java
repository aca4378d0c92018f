package com.king.cloud.gallery;

/**
 * Callback that receives a page index.
 */
public interface PageListener {
	/**
	 * Receives the index of the page that is now selected.
	 */
	void onPageSelected(int page);
}
