/*
 * Table and column names shared by the schema SQL. BarcodeData.onUpgrade writes barcodes, comment
 * and scan_time as literals, so renaming these needs matching edits there.
 */
package com.ixvalia.checkbarcode;

/**
 * Class represent a database constants for sqlite
 */
public interface DbConstants {
	
	public static final String TABLE_NAME = "barcodes";
	public static final String BARCODE = "barcode";
	public static final String IS_REAL = "isreal";
	public static final String COUNTRY_NAME_ID = "country_name";
	public static final String COUNTRY_FLAG_ID = "country_flag";
	public static final String SCAN_DATE = "date_str";
	public static final String COMMENT = "comment";
	public static final String SCAN_TIME = "scan_time";
}
