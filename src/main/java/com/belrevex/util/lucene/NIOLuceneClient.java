/*
 * Lucene key-value client on a file-system directory accessed through NIOFSDirectory.
 */
package com.belrevex.util.lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.NIOFSDirectory;

public class NIOLuceneClient extends AbstartLuceneClient {

	public NIOLuceneClient(File file) throws IOException {
		super(NIOFSDirectory.getDirectory(file));
	}
}
