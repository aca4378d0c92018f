/*
 * Lucene key-value client whose index is held in memory by a RAMDirectory.
 */
package com.belrevex.util.lucene;

import org.apache.lucene.store.RAMDirectory;

public class RamLuceneClient extends AbstartLuceneClient {
	public RamLuceneClient(){
		super(new RAMDirectory());
	}
}
