/*
 * Opens the "app_launcher" SQLite database (version 1), which holds the ikan_launcher table of
 * package names, as a process-wide singleton through getInstance. Write-ahead logging is turned
 * off both in the constructor and in onConfigure. The "ikan" shared preferences are cleared
 * whenever the table is created or the version changes.
 */
package com.obsaria.gklauncher.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context) {
		// Passing the application context keeps the long-lived singleton from holding a
		// shorter-lived context. toAppContext falls back to the given context when no application
		// context exists.
		super(toAppContext(context), "app_launcher", null, 1);
		this.appContext = toAppContext(context);
		try {
			setWriteAheadLoggingEnabled(false);
		} catch (Throwable ignored) {
		}
	}

	public Context appContext;
	public static DatabaseHelper instance;
	/**
	 * "if not exists" lets onUpgrade run the same statement on a database whose table is already
	 * there.
	 */
	public String createTableSql = "create table if not exists ikan_launcher (_id INTEGER PRIMARY KEY " + "AUTOINCREMENT," + "packagename VARCHAR(50))";

	private static Context toAppContext(Context c) {
		if (c == null) return null;
		Context app = c.getApplicationContext();
		return app != null ? app : c;
	}

	/**
	 * synchronized makes concurrent first calls create only one helper. Later calls ignore their
	 * context argument.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(toAppContext(context));
		}
		return instance;
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// Disable WAL
		try {
			db.disableWriteAheadLogging();
		} catch (Throwable ignored) {
		}
		// Force journal_mode=DELETE explicitly
		try {
			// Selects the rollback journal, which uses a -journal file rather than -wal and -shm
			// files.
			db.execSQL("PRAGMA journal_mode=DELETE");
		} catch (Throwable ignored) {
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SharedPreferences preferences = appContext.getSharedPreferences("ikan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			// Preferences are cleared together with table creation. No rows are migrated.
			SharedPreferences preferences = appContext.getSharedPreferences("ikan", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
			db.execSQL(createTableSql);
		}

	}
}
