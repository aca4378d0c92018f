/*
 * Lucene key-value client whose index lives in a file-system directory opened from the given File
 * through FSDirectory.
 */
package com.belrevex.util.lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.FSDirectory;

public class FSLuceneClient extends AbstartLuceneClient {

	public FSLuceneClient(File file) throws IOException {
		super(FSDirectory.getDirectory(file));
	}
}
