package com.belrevex.magic.core;

/**
 * Paging cursor for lists loaded page by page: count is the current page index (from 0) and
 * defaultCount the page size. The caller stops loading when a page comes back short.
 */
public class RetryCounter {

	public static final int DEFAULT_PAGE_SIZE = 10;

	public int count = 0;
	public int defaultCount = DEFAULT_PAGE_SIZE;

	public boolean hasMore() {
		return count < Integer.MAX_VALUE;
	}

	public void nextPage() {
		count++;
	}

	public void reset() {
		count = 0;
	}
}
