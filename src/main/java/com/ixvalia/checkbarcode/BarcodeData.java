/*
 * Creates and migrates the SQLite file that holds the scan history. onCreate builds the barcodes
 * table from the DbConstants names, and onUpgrade brings older schema versions up to the current
 * one.
 */
package com.ixvalia.checkbarcode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * class for create/upgrade a sqlite database for barcodes;
 */
public class BarcodeData extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "barcodes.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, so each bump
	 * needs a matching branch there.
	 */
	private static final int DATABASE_VERSION = 4;
	
	public BarcodeData (Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh installs get the full version-4 schema in one statement, so every upgrade path
		// must end with these same columns.
		db.execSQL("create table " + DbConstants.TABLE_NAME + "(_id integer primary key autoincrement, " +
				DbConstants.BARCODE + " text not null, " +
				DbConstants.IS_REAL + " integer, " +
				DbConstants.COUNTRY_NAME_ID + " integer, " +
				DbConstants.COUNTRY_FLAG_ID + " integer, " +
				DbConstants.SCAN_DATE + " text not null, " +
				DbConstants.COMMENT + " text, " +
				DbConstants.SCAN_TIME + " integer default 0" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps 2→3 and 3→4 keep rows, and 2→4 runs both in turn. Any other jump drops the
		// table and recreates it empty.
		if (oldVersion == 3 && newVersion == 4){
			db.execSQL("ALTER TABLE barcodes ADD COLUMN scan_time integer default 0");
		} else if (oldVersion == 2 && (newVersion == 3 || newVersion == 4)){
			db.execSQL("ALTER TABLE barcodes ADD COLUMN comment text");
			if (newVersion == 4) db.execSQL("ALTER TABLE barcodes ADD COLUMN scan_time integer default 0");

		} else {
			db.execSQL("DROP TABLE barcodes");
			onCreate(db);
		}
	}
	 
}
