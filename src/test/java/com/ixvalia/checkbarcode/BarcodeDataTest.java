/*
 * Checks the SQLite schema through BarcodeData: a fresh install gets version 4 with the comment
 * and scan_time columns, and each upgrade path adds its column without losing rows. The upgrade
 * helper builds an older table shape in memory with one row, runs onUpgrade on it, then writes and
 * reads the added column.
 */
package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDataTest {

    /**
     * Upgrades a table of the old version's shape holding one row, fills the added column, and
     * returns the row count, the code and that column.
     */
    private static String upgrade(int oldVersion, int newVersion, String oldColumns, String addedColumn) {
        // A null path gives an in-memory database, so each call starts from an empty schema.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table barcodes(_id integer primary key autoincrement, barcode text not null, "
                + "isreal integer, country_name integer, country_flag integer, date_str text not null"
                + oldColumns + ")");
        db.execSQL("insert into barcodes(barcode, isreal, country_name, country_flag, date_str) "
                + "values ('4006381333931', 1, 7, 8, '01.02.2026')");
        new BarcodeData(RuntimeEnvironment.getApplication()).onUpgrade(db, oldVersion, newVersion);
        // Fails with an SQL error when onUpgrade did not add the column, so the write itself
        // checks the schema.
        db.execSQL("update barcodes set " + addedColumn + " = '5'");
        Cursor cursor = db.rawQuery("select barcode, " + addedColumn + " from barcodes", null);
        cursor.moveToNext();
        // The leading count shows the row survived; "1 4006381333931 5" means one row, its code
        // unchanged and the new column writable.
        String row = cursor.getCount() + " " + cursor.getString(0) + " " + cursor.getString(1);
        cursor.close();
        db.close();
        return row;
    }

    @Test
    public void newInstallGetsTheTable() {
        SQLiteDatabase db = new BarcodeData(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Naming comment and scan_time in the insert makes it fail unless a new install creates
        // both columns.
        db.execSQL("insert into barcodes(barcode, isreal, country_name, country_flag, date_str, comment, "
                + "scan_time) values ('96385074', 1, 0, 0, 'now', 'c', 9)");
        assertEquals(4, db.getVersion());
        assertEquals(1, db.rawQuery("select * from barcodes", null).getCount());
        db.close();
    }

    @Test
    public void upgradesKeepRows() {
        assertEquals("1 4006381333931 5", upgrade(2, 3, "", "comment"));
        assertEquals("1 4006381333931 5", upgrade(3, 4, ", comment text", "scan_time"));
        // Going from 2 straight to 4 must still end with scan_time on a table that had neither
        // later column.
        assertEquals("1 4006381333931 5", upgrade(2, 4, "", "scan_time"));
    }
}
