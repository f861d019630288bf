/*
 * Creates the SQLite database behind the lock list: one table of package names, each row with an
 * auto-increment id.
 */
package com.sollanix.AppliGuardMan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "applock.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_APPLOCK = "applock";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The name column has no unique constraint, so the same package can be stored more than
		// once.
		db.execSQL("CREATE TABLE " + TABLE_APPLOCK + " ( " + COLUMN_ID
				+ " INTEGER PRIMARY KEY autoincrement, " + COLUMN_NAME
				+ " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
