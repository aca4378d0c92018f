/*
 * Lucene key-value client whose index is stored in the given database table, reached through the
 * DataSource by JdbcDirectory.
 */
package com.belrevex.util.lucene;

import javax.sql.DataSource;

import org.apache.lucene.store.jdbc.JdbcDirectory;

public class JdbcLuceneClient extends AbstartLuceneClient {

	public JdbcLuceneClient(DataSource ds,String tableName) throws org.apache.lucene.store.jdbc.JdbcStoreException{
		super(new JdbcDirectory(ds, tableName));
	}
}
