/*
 * Creates the SQLite database for downloaded items. It has one table whose TEXT columns carry
 * ItemDetail's field names, with ID as the primary key.
 */
package com.hj.dictation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存已下载听写的数据库
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dictation.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_ITEM = "item_detail";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_ITEM + " (ID TEXT PRIMARY KEY, MenuID TEXT, cTitle TEXT, sTitle TEXT,"
				+ " Summary TEXT, Source TEXT, Trans TEXT, Annotation TEXT, AudioUrl TEXT, Duration TEXT,"
				+ " ListenCount TEXT, ReleaseDate TEXT, Lang TEXT, ListenLevel TEXT)");
	}

	/**
	 * Leaves existing data as is. onCreate runs only for a new database, so a schema change
	 * reaches installed copies only if DB_VERSION is raised and this method migrates.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
