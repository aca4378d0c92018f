package com.sun.sling.constants;

/**
 * The SDK's string table. The original values were hidden text (decoded by StringDecoder); they are
 * not recovered here. Every field holds a neutral placeholder, its own name, so the values are
 * non-null and distinct and work as Intent/Bundle keys, preference keys and file names. Uses that
 * need the real text (SQL fragments, the HTTP method, the file mode, the MIME type, the cipher
 * name, header names, proxy hosts, messages) cannot work with these placeholders.
 */
public class StringConstants {

	public static final String ALT_PROXY_HOST = "ALT_PROXY_HOST";
	public static final String CACHE_DIR = "CACHE_DIR";
	public static final String CHECKSUM_SUFFIX = "CHECKSUM_SUFFIX";
	public static final String Cipher_DES = "Cipher_DES";
	public static final String DATABASE_NAME = "DATABASE_NAME";
	public static final String DOWNLOAD_DONE_TITLE = "DOWNLOAD_DONE_TITLE";
	public static final String EXTRA_MODE = "EXTRA_MODE";
	public static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";
	public static final String EXTRA_URL = "EXTRA_URL";
	public static final String FIFTH_HEADER = "FIFTH_HEADER";
	public static final String FIFTH_HEADER_VALUE = "FIFTH_HEADER_VALUE";
	public static final String FILE_MODE = "FILE_MODE";
	public static final String FIRST_HEADER = "FIRST_HEADER";
	public static final String FIRST_HEADER_VALUE = "FIRST_HEADER_VALUE";
	public static final String FOURTH_HEADER = "FOURTH_HEADER";
	public static final String FOURTH_HEADER_VALUE = "FOURTH_HEADER_VALUE";
	public static final String HTTP_METHOD = "HTTP_METHOD";
	public static final String KEY_CHECKSUM = "KEY_CHECKSUM";
	public static final String KEY_INDEX = "KEY_INDEX";
	public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
	public static final String KEY_PART = "KEY_PART";
	public static final String KEY_PROGRESS = "KEY_PROGRESS";
	public static final String KEY_RECEIVED = "KEY_RECEIVED";
	public static final String KEY_URL = "KEY_URL";
	public static final String MIME_TYPE = "MIME_TYPE";
	public static final String MSG_NO_NETWORK = "MSG_NO_NETWORK";
	public static final String PNG = "PNG";
	public static final String POSITION_SUFFIX = "POSITION_SUFFIX";
	public static final String PREFS_NAME = "PREFS_NAME";
	public static final String PROXY_APN = "PROXY_APN";
	public static final String PROXY_HOST = "PROXY_HOST";
	public static final String RANGE_HEADER = "RANGE_HEADER";
	public static final String RANGE_UNIT = "RANGE_UNIT";
	public static final String SECOND_HEADER = "SECOND_HEADER";
	public static final String SECOND_HEADER_VALUE = "SECOND_HEADER_VALUE";
	public static final String SQL_CREATE_TABLE = "SQL_CREATE_TABLE";
	public static final String SQL_DROP_TABLE = "SQL_DROP_TABLE";
	public static final String SQL_ID_COLUMN = "SQL_ID_COLUMN";
	public static final String SQL_INTEGER = "SQL_INTEGER";
	public static final String SQL_TEXT = "SQL_TEXT";
	public static final String TABLE_NAME = "TABLE_NAME";
	public static final String THIRD_HEADER = "THIRD_HEADER";
	public static final String THIRD_HEADER_VALUE = "THIRD_HEADER_VALUE";
	public static final String URL_HEADER = "URL_HEADER";
	public static final String preferencesFile = "preferencesFile";
	public static final String uiCache = "uiCache";
	public static final String uiFolder = "uiFolder";

}
