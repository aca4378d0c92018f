package com.belrevex.util.lucene;

import java.io.File;
import java.io.IOException;

import javax.sql.DataSource;

import org.apache.lucene.store.jdbc.JdbcStoreException;

/**
 * Each call builds a new client. Checked I/O and JDBC store errors are rethrown as unchecked
 * exceptions.
 */
public class LuceneClientFactory {
	/**
	 * index kept in memory only
	 * */
	public static LuceneClient getRam(){
		// A new RAM client starts without an index, so createLucene must run before set.
		return new RamLuceneClient();
	}
	/**
	 * index stored in a file system directory
	 * */
	public static LuceneClient getFS(File file){
		try {
			return new FSLuceneClient(file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	public static LuceneClient getFS(String path){
		return getFS(new File(path));
	}
	/**
	 * index stored in a file system directory, accessed through NIO
	 * */
	public static LuceneClient getNIO(File file){
		try {
			return new NIOLuceneClient(file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	public static LuceneClient getNIO(String path){
		return getNIO(new File(path));
	}
	/**
	 * index stored in a database table
	 * */
	public static LuceneClient getJdbc(DataSource ds,String tableName){
		try {
			return new JdbcLuceneClient(ds,tableName);
		} catch (JdbcStoreException e) {
			throw new RuntimeException(e);
		}
	}
}
