/*
 * Key-value store kept in a Lucene index, where each entry is a document with a stored, unanalyzed
 * key field and value field. set first deletes documents whose key matches, then opens a writer to
 * add the new pair. like and mlike run wildcard queries on the key and return up to ten matches,
 * as a value list or a key-to-value map. Every operation opens and closes its own searcher, reader
 * or writer on the shared Directory. update opens its writer without creating an index, so
 * createLucene is expected to run first on an empty directory.
 */
package com.belrevex.util.lucene;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;

public abstract class AbstartLuceneClient implements LuceneClient {
	private static final String VALUE_FIELD_NAME = "value";
	private static final String KEY_FIELD_NAME = "key";
	/**
	 * Handed to each IndexWriter; both fields are NOT_ANALYZED, so keys and values are indexed as
	 * whole terms.
	 */
	Analyzer analyzer = new StandardAnalyzer();
	protected Directory directory;

	protected AbstartLuceneClient(Directory dir) {
		directory = dir;
	}

	@Override
	public void set(String k, String v) {
		// Deleting before adding keeps one document per key. The key is used as a wildcard
		// pattern, so a key containing * or ? can also remove other entries, at most five in all.
		handleExistKey(k);
		update(k, v);
	}

	@Override
	public List<String> like(String k) {
		IndexSearcher searcher = null;
		List<String> values;
		try {
			// The pattern is lowercased but keys are stored with their case, so a stored key "Abc"
			// is not found by like("Abc").
			Term term = new Term(KEY_FIELD_NAME, k.toLowerCase());
			WildcardQuery query = new WildcardQuery(term);
			searcher = new IndexSearcher(directory);
			// Only the ten best hits are read; further matches are dropped.
			TopDocs search = searcher.search(query, 10);
			values = new ArrayList<String>();
			if (search.totalHits > 0) {
				ScoreDoc[] scoreDocs = search.scoreDocs;
				for (ScoreDoc scoreDoc : scoreDocs) {
					Document doc = searcher.doc(scoreDoc.doc);
					String value;
					Field field = doc.getField(VALUE_FIELD_NAME);
					value = field.stringValue();
					values.add(value);
				}
			}
		} catch (FileNotFoundException e) {
			// An index with no commit yet reports "no segments", and that case yields an empty
			// list instead of an error.
			if (e.getMessage().startsWith("no segments")) {
				values = new ArrayList<String>(0);
			} else {
				throw new RuntimeException(e);
			}
		} catch (CorruptIndexException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			close(searcher);
		}
		return values;
	}

	@Override
	public Map<String, String> mlike(String k) {
		IndexSearcher searcher = null;
		TopDocs search;
		try {
			Term term = new Term(KEY_FIELD_NAME, k.toLowerCase());
			WildcardQuery query = new WildcardQuery(term);
			searcher = new IndexSearcher(directory);
			// Unlike like, a missing index is not caught here and surfaces as a RuntimeException.
			search = searcher.search(query, 10);
			Map<String, String> ms = new HashMap<String, String>();
			if (search.totalHits > 0) {
				ScoreDoc[] scoreDocs = search.scoreDocs;
				for (ScoreDoc scoreDoc : scoreDocs) {
					Document doc = searcher.doc(scoreDoc.doc);
					String key = doc.getField(KEY_FIELD_NAME).stringValue();
					String value = doc.getField(VALUE_FIELD_NAME).stringValue();
					// Two documents with the same key leave the later one's value in the map.
					ms.put(key, value);
				}
			}
			return ms;
		} catch (CorruptIndexException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			close(searcher);
		}
	}

	private void handleExistKey(String k) {
		TopDocs topDocs = getTopDocs(k);
		if (keyIsExist(topDocs)) {
			del(topDocs);
		}
	}

	private void del(TopDocs topDocs) {
		IndexReader reader = null;
		try {
			// Opened writable so deletions are allowed; closing it in finally commits them.
			reader = IndexReader.open(directory, false);
			for (ScoreDoc doc : topDocs.scoreDocs) {
				// Document numbers come from the searcher in getTopDocs and are applied on a newly
				// opened reader, which assumes the index did not change in between.
				reader.deleteDocument(doc.doc);
			}
		} catch (CorruptIndexException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			close(reader);
		}
	}

	private boolean keyIsExist(TopDocs search) {
		// getTopDocs returns null when the index has no segments yet.
		return search != null && search.totalHits > 0;
	}

	private TopDocs getTopDocs(String k) {
		// The key is not lowercased here, unlike in like and mlike, so deletion matches the key's
		// exact case.
		Term term = new Term(KEY_FIELD_NAME, k);
		WildcardQuery query = new WildcardQuery(term);
		IndexSearcher searcher = null;
		TopDocs docs = null;
		try {
			searcher = new IndexSearcher(directory);
			docs = searcher.search(query, 5);
		} catch (FileNotFoundException e) {
			if (!e.getMessage().startsWith("no segments")) {// 容错
				throw new RuntimeException(e);
			}
		} catch (CorruptIndexException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			close(searcher);
		}
		return docs;
	}

	/**
	 * Close failures are printed and swallowed, so they never replace the caller's result or
	 * exception.
	 */
	private void close(IndexSearcher searcher) {
		if (searcher != null) {
			try {
				searcher.close();
			} catch (CorruptIndexException e) {
				// not gurantee
				e.printStackTrace();
			} catch (IOException e) {
				// not gurantee
				e.printStackTrace();
			}
		}
	}

	private void close(IndexReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (CorruptIndexException e) {
				// not gurantee
				e.printStackTrace();
			} catch (IOException e) {
				// not gurantee
				e.printStackTrace();
			}
		}
	}

	private void close(IndexWriter writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (CorruptIndexException e) {
				// not gurantee
				e.printStackTrace();
			} catch (IOException e) {
				// not gurantee
				e.printStackTrace();
			}
		}
	}

	private void update(String k, String v) {
		IndexWriter writer = null;
		try {
			// With create set to false the writer appends to an existing index.
			writer = new IndexWriter(directory, analyzer, false, IndexWriter.MaxFieldLength.LIMITED);
			Document doc = new Document();
			Field kf = new Field(KEY_FIELD_NAME, k, Field.Store.YES, Field.Index.NOT_ANALYZED);
			Field vf = new Field(VALUE_FIELD_NAME, v, Field.Store.YES, Field.Index.NOT_ANALYZED);
			doc.add(kf);
			doc.add(vf);
			writer.addDocument(doc);
		} catch (CorruptIndexException e1) {
			throw new RuntimeException(e1);
		} catch (LockObtainFailedException e1) {
			throw new RuntimeException(e1);
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		} finally {
			try {
				// release the index write lock if it is still held
				if (IndexWriter.isLocked(directory)) {
					// Closing commits the added document and frees the lock. unlock then clears
					// the lock if the writer was never created or failed to close.
					close(writer);
					IndexWriter.unlock(directory);
				}
			} catch (IOException e) {
				// not guarantee
				e.printStackTrace();
			}
		}
	}

	@Override
	public void createLucene() {
		IndexWriter writer = null;
		try {
			// With create set to true a new empty index is built, replacing any index already in
			// the directory.
			writer = new IndexWriter(directory, analyzer, true, IndexWriter.MaxFieldLength.LIMITED);
		} catch (CorruptIndexException e) {
			throw new RuntimeException(e);
		} catch (LockObtainFailedException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// release the index write lock if it is still held
				if (IndexWriter.isLocked(directory)) {
					// Closing writes out the empty index, so later searches and updates find
					// segments.
					close(writer);
					IndexWriter.unlock(directory);
				}
			} catch (IOException e) {
				// not guarantee
				e.printStackTrace();
			}
		}

	}

}
