/*
 * Keeps favourite line/stop pairs in an SQLite table and answers list, add, delete and lookup
 * calls on it. Each call gets the database from the helper and closes any cursor it opens before
 * returning. getFavorList returns pairs in insertion order through the autoincrement _id.
 */
package com.melrobex.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrobex.busline.Favor;

import java.util.ArrayList;

/**
 * The favourites database: one row a line/stop pair, in table favor.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String TABLE = "favor";
	/**
	 * Used by both delete and lookup, so both match a pair on both columns exactly.
	 */
	private static final String WHERE_PAIR = "line = ? AND stop = ?";

	public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT, stop TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<Favor> getFavorList() {
		ArrayList<Favor> favors = new ArrayList<Favor>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "line", "stop" }, null, null, null,
				null, "_id");
		while (c.moveToNext()) {
			Favor favor = new Favor();
			favor.favLine = c.getString(0);
			favor.favStop = c.getString(1);
			favors.add(favor);
		}
		c.close();
		return favors;
	}

	/**
	 * Nothing checks for an existing pair, so adding the same pair twice stores two rows; callers
	 * can test with isBusExistInDB first.
	 */
	public void addToFavorite(String line, String stop) {
		ContentValues values = new ContentValues();
		values.put("line", line);
		values.put("stop", stop);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Removes every row holding this pair, so duplicates go away together.
	 */
	public void deleteFromFavorite(String line, String stop) {
		getWritableDatabase().delete(TABLE, WHERE_PAIR, new String[] { line, stop });
	}

	public boolean isBusExistInDB(String line, String stop) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "_id" }, WHERE_PAIR,
				new String[] { line, stop }, null, null, null);
		// True only when at least one matching row exists, because moveToFirst is false on an
		// empty cursor.
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}
}
