/*
 * Feeds an auto-complete drop-down from MyDatabase. The filter runs getStopCursor on a background
 * thread, and each row both shows and converts to the cursor's second column. A null constraint is
 * treated as an empty prefix.
 */
package com.melrobex.sql;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Offers an AutoCompleteTextView the stop names that start with what is typed.
 */
public class StopCursorAdapter extends CursorAdapter {

	protected MyDatabase mDatabase;

	public StopCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		mDatabase = new MyDatabase(context);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return mDatabase.getStopCursor(constraint == null ? "" : constraint.toString());
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// Column 1 is zhan here and the stripped line name in LineCursorAdapter; both queries
		// select it second, after _id.
		return cursor.getString(1);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent,
				false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(convertToString(cursor));
	}
}
