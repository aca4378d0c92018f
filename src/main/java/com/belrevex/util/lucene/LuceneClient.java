/*
 * Key-value storage contract with wildcard key lookup returning either values or key-value pairs.
 */
package com.belrevex.util.lucene;

import java.util.List;
import java.util.Map;

public interface LuceneClient {
	/**
	 * 存储
	 */
	void set(String k, String v);
	/**
	 * 模糊查询
	 * */
	List<String> like(String k);
	Map<String, String> mlike(String k);
	void createLucene();
}
