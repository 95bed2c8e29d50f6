/*
 * Saves and reads downloaded ItemDetail rows through DBHelper. Each public method opens the
 * database, does its work and closes it in a finally block, so no connection stays open between
 * calls. Writes use replace, so an item whose ID already exists overwrites its row. toValues and
 * fromCursor map each field to the column of the same name.
 */
package com.hj.dictation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hj.dictation.bean.ItemDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载听写的存取
 */
public class DBManager {
	private DBHelper helper;

	public DBManager(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 保存一条听写，ID 已存在时替换
	 */
	public void insertItem(ItemDetail item) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.replace(DBHelper.TABLE_ITEM, null, toValues(item));
		} finally {
			db.close();
		}
	}

	/**
	 * Writes the whole list in one transaction. setTransactionSuccessful is reached only if the
	 * loop ends without an exception, so endTransaction either commits the batch or rolls it all
	 * back. An empty list commits nothing.
	 */
	public void insertItems(List<ItemDetail> items) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ItemDetail item : items)
				db.replace(DBHelper.TABLE_ITEM, null, toValues(item));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 按 ID 取出已保存的听写，没有保存的 ID 跳过
	 */
	public List<ItemDetail> getItemsByIds(List<String> ids) {
		List<ItemDetail> items = new ArrayList<ItemDetail>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			for (String id : ids) {
				// Runs one query per ID, so the result keeps the order of ids, and an ID listed
				// twice yields two copies.
				Cursor c = db.query(DBHelper.TABLE_ITEM, null, "ID = ?", new String[] { id }, null, null, null);
				try {
					if (c.moveToFirst())
						items.add(fromCursor(c));
				} finally {
					c.close();
				}
			}
		} finally {
			db.close();
		}
		return items;
	}

	private ContentValues toValues(ItemDetail item) {
		ContentValues values = new ContentValues();
		values.put("ID", item.ID);
		values.put("MenuID", item.MenuID);
		values.put("cTitle", item.cTitle);
		values.put("sTitle", item.sTitle);
		values.put("Summary", item.Summary);
		values.put("Source", item.Source);
		values.put("Trans", item.Trans);
		values.put("Annotation", item.Annotation);
		values.put("AudioUrl", item.AudioUrl);
		values.put("Duration", item.Duration);
		values.put("ListenCount", item.ListenCount);
		values.put("ReleaseDate", item.ReleaseDate);
		values.put("Lang", item.Lang);
		values.put("ListenLevel", item.ListenLevel);
		return values;
	}

	/**
	 * Each column is looked up by name, which relies on the query selecting all columns through
	 * its null projection.
	 */
	private ItemDetail fromCursor(Cursor c) {
		ItemDetail item = new ItemDetail();
		item.ID = c.getString(c.getColumnIndex("ID"));
		item.MenuID = c.getString(c.getColumnIndex("MenuID"));
		item.cTitle = c.getString(c.getColumnIndex("cTitle"));
		item.sTitle = c.getString(c.getColumnIndex("sTitle"));
		item.Summary = c.getString(c.getColumnIndex("Summary"));
		item.Source = c.getString(c.getColumnIndex("Source"));
		item.Trans = c.getString(c.getColumnIndex("Trans"));
		item.Annotation = c.getString(c.getColumnIndex("Annotation"));
		item.AudioUrl = c.getString(c.getColumnIndex("AudioUrl"));
		item.Duration = c.getString(c.getColumnIndex("Duration"));
		item.ListenCount = c.getString(c.getColumnIndex("ListenCount"));
		item.ReleaseDate = c.getString(c.getColumnIndex("ReleaseDate"));
		item.Lang = c.getString(c.getColumnIndex("Lang"));
		item.ListenLevel = c.getString(c.getColumnIndex("ListenLevel"));
		return item;
	}
}
