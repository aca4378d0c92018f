/*
 * Holds the shared strings of the SDK's classes in com.king.cloud. Every field is a public static
 * final String set from a literal, so it is a compile-time constant that javac copies into each
 * class that reads it. After changing a value, every user must be recompiled, or it keeps the old
 * text. No field is computed, so none depends on another or on load order. In the shown code,
 * stringConstant5 names the storage folder for record files and stringConstant133 tags the
 * ad-event log lines.
 */
package com.king.cloud.constants;

/**
 * The SDK's string table. The original values were hidden text (decoded by StringDecoder); they are
 * not recovered here. Every field holds a neutral placeholder, its own name, so the values are
 * non-null, distinct and usable as keys, file names, column names and header tokens. Uses that need
 * the real text (a colour, a file mode, a cipher name, response header names, captions) cannot work
 * with these placeholders.
 */
public class StringConstants {

	/**
	 * AppUtils.recordDir puts this value between the external storage root and the record id, for
	 * example root/stringConstant5/12 for record 12. getCacheFile writes there and getFile reads
	 * there. Changing the value moves every record folder, so files saved under the old name are
	 * no longer found.
	 */
	public static final String stringConstant5 = "stringConstant5";
	public static final String stringConstant15 = "stringConstant15";
	public static final String stringConstant16 = "stringConstant16";
	public static final String stringConstant17 = "stringConstant17";
	public static final String stringConstant18 = "stringConstant18";
	public static final String stringConstant19 = "stringConstant19";
	public static final String stringConstant20 = "stringConstant20";
	public static final String stringConstant21 = "stringConstant21";
	public static final String stringConstant22 = "stringConstant22";
	public static final String stringConstant23 = "stringConstant23";
	public static final String stringConstant24 = "stringConstant24";
	public static final String stringConstant25 = "stringConstant25";
	public static final String stringConstant26 = "stringConstant26";
	public static final String stringConstant27 = "stringConstant27";
	public static final String stringConstant28 = "stringConstant28";
	public static final String stringConstant31 = "stringConstant31";
	public static final String stringConstant38 = "stringConstant38";
	public static final String stringConstant59 = "stringConstant59";
	public static final String stringConstant71 = "stringConstant71";
	public static final String stringConstant72 = "stringConstant72";
	public static final String stringConstant95 = "stringConstant95";
	public static final String stringConstant96 = "stringConstant96";
	public static final String stringConstant107 = "stringConstant107";
	public static final String stringConstant108 = "stringConstant108";
	public static final String stringConstant109 = "stringConstant109";
	public static final String stringConstant110 = "stringConstant110";
	public static final String stringConstant111 = "stringConstant111";
	public static final String stringConstant112 = "stringConstant112";
	public static final String stringConstant113 = "stringConstant113";
	public static final String stringConstant114 = "stringConstant114";
	public static final String stringConstant115 = "stringConstant115";
	public static final String stringConstant116 = "stringConstant116";
	public static final String stringConstant117 = "stringConstant117";
	public static final String stringConstant118 = "stringConstant118";
	public static final String stringConstant119 = "stringConstant119";
	public static final String stringConstant120 = "stringConstant120";
	public static final String stringConstant121 = "stringConstant121";
	public static final String stringConstant122 = "stringConstant122";
	public static final String stringConstant129 = "stringConstant129";
	public static final String stringConstant130 = "stringConstant130";
	public static final String stringConstant131 = "stringConstant131";
	/**
	 * AdStateReporter.report uses this value as the Android log tag. Its message is the record id
	 * and the state joined by one space, for example "12 3".
	 */
	public static final String stringConstant133 = "stringConstant133";
	public static final String stringConstant134 = "stringConstant134";
	public static final String stringConstant135 = "stringConstant135";
	public static final String stringConstant140 = "stringConstant140";
	public static final String stringConstant143 = "stringConstant143";
	public static final String stringConstant149 = "stringConstant149";
	/**
	 * From here on, the fields are named for a role rather than numbered. Like the numbered ones,
	 * each holds exactly its own name, so no two fields share a value. They can therefore serve
	 * together as map keys or column names without clashing.
	 */
	public static final String authorCaption = "authorCaption";
	public static final String backImageKey = "backImageKey";
	public static final String dateCaption = "dateCaption";
	public static final String descriptionCaption = "descriptionCaption";
	public static final String frontImageKey = "frontImageKey";
	public static final String headerColor = "headerColor";
	public static final String listCaption = "listCaption";
	public static final String nameCaption = "nameCaption";
	public static final String sizeCaption = "sizeCaption";
	public static final String statusCaption = "statusCaption";

}
