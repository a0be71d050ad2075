/*
 * Opens the app's SQLite file smartcube.db at version 1 through a helper whose create and upgrade
 * steps are empty, so the file holds no tables; open must run before db is used.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens and closes the app's SQLite database. No job keeps a table in it yet.
 */
public class DbAdapter {

	private static final String DATABASE_NAME = "smartcube.db";
	private static final int DATABASE_VERSION = 1;

	private final Context context;
	private DatabaseHelper dbHelper;
	SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * With this empty, raising DATABASE_VERSION leaves the file's contents unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DbAdapter(Context context) {
		this.context = context;
	}

	public DbAdapter open() {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Guards a close that comes before any open, when no helper exists yet.
		if (dbHelper != null)
			dbHelper.close();
	}
}
