/*
 * Reads the bundled bus data: lines, stops, stop codes and which lines serve a stop. Most methods
 * walk a cursor into new holder objects and close it. The two cursor methods leave closing to the
 * adapter that takes the cursor. Stop lookups match zhan exactly, while line searches use LIKE
 * with a prefix or an infix pattern.
 */
package com.melrobex.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrobex.busline.BusLine;
import com.melrobex.busline.StopCode;
import com.melrobex.busline.StopLocation;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * The bus database "suzhou", copied on first use from assets/databases/suzhou.zip. InitPage
 * replaces the file when a newer one is published; its version is kept in table dbversion.
 */
public class MyDatabase extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "suzhou";
	private static final int DATABASE_VERSION = 1;
	private static final String LINE_COLUMNS = "_id, name, shijian, note, piao, gjgs";

	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public String getDBVersion() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT version FROM dbversion", null);
		// An empty dbversion table yields "0" rather than null.
		String version = c.moveToFirst() ? c.getString(0) : "0";
		c.close();
		// Unlike the other queries this also closes the database, so the next getReadableDatabase
		// call opens it again.
		db.close();
		return version;
	}

	public ArrayList<BusLine> getAllBusLine() {
		return queryLines("SELECT " + LINE_COLUMNS + " FROM busline ORDER BY _id", null);
	}

	/** Lines whose name contains the query. */
	public ArrayList<BusLine> getBusLineByLine(String line) {
		// The query is wrapped in % on both sides, so "1" matches every name containing a 1; a %
		// or _ typed by the user also acts as a wildcard.
		return queryLines("SELECT " + LINE_COLUMNS + " FROM busline WHERE name LIKE ? ORDER BY _id",
				new String[] { "%" + line + "%" });
	}

	/**
	 * Columns are read by position, so sql must select LINE_COLUMNS in exactly that order.
	 */
	private ArrayList<BusLine> queryLines(String sql, String[] args) {
		ArrayList<BusLine> lines = new ArrayList<BusLine>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			BusLine line = new BusLine();
			line._id = c.getInt(0);
			line.name = c.getString(1);
			line.shijian = c.getString(2);
			line.note = c.getString(3);
			line.piao = c.getString(4);
			line.gjgs = c.getString(5);
			lines.add(line);
		}
		c.close();
		return lines;
	}

	/** Returns null for a stop that is not in the database. */
	public StopLocation getStopLocationByName(String name) {
		// If several stops share the name, only the first matching row is used.
		Cursor c = getReadableDatabase().rawQuery("SELECT x, y FROM stop WHERE zhan = ?",
				new String[] { name });
		StopLocation location = null;
		if (c.moveToFirst()) {
			location = new StopLocation();
			location.x = c.getString(0);
			location.y = c.getString(1);
		}
		c.close();
		return location;
	}

	public ArrayList<StopCode> getStopCodeByStop(String stop) {
		ArrayList<StopCode> codes = new ArrayList<StopCode>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT code, direction FROM stopcode WHERE zhan = ? ORDER BY code", new String[] { stop });
		while (c.moveToNext()) {
			StopCode code = new StopCode();
			code.code = c.getString(0);
			code.direction = c.getString(1);
			codes.add(code);
		}
		c.close();
		return codes;
	}

	/** The lines serving a stop, named as the realtime server takes them: "1路" is "1". */
	public ArrayList<String> getLineByStop(String stop) {
		ArrayList<String> lines = new ArrayList<String>();
		// DISTINCT keeps one name when several cnbus rows link the same line to this stop.
		Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT name FROM busline"
				+ " JOIN cnbus ON cnbus.xid = busline._id WHERE zhan = ? ORDER BY busline._id",
				new String[] { stop });
		while (c.moveToNext()) {
			lines.add(c.getString(0).replace("路", ""));
		}
		c.close();
		return lines;
	}

	/** The company running a line, or null for a name that is not in the database. */
	public String getGJGSByLine(String line) {
		// Matches name exactly, so a name with 路 stripped, as getLineByStop returns it, finds no
		// row when the stored name has the suffix.
		Cursor c = getReadableDatabase().rawQuery("SELECT gjgs FROM busline WHERE name = ?",
				new String[] { line });
		String gjgs = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return gjgs;
	}

	/** Stop names starting with the typed text, for the stop fields' drop-downs. */
	public Cursor getStopCursor(String prefix) {
		// The cursor stays open for the CursorAdapter that receives it, which also needs the _id
		// column selected here.
		return getReadableDatabase().rawQuery("SELECT _id, zhan FROM stop WHERE zhan LIKE ? ORDER BY _id",
				new String[] { prefix + "%" });
	}

	/** Line names starting with the typed text, in the line field's form ("1路" is "1"). */
	public Cursor getLineCursor(String prefix) {
		// The filter tests the stored name, so a typed "1" matches "1路" and "10路" through LIKE
		// '1%', while the returned name column has 路 removed.
		return getReadableDatabase().rawQuery("SELECT _id, replace(name, '路', '') AS name FROM busline"
				+ " WHERE name LIKE ? ORDER BY _id",
				new String[] { prefix + "%" });
	}
}
