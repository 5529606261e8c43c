/*
 * Reuses StopCursorAdapter's row views and string conversion and swaps only the filter query.
 * Suggestions therefore come from line names, which getLineCursor puts in column 1, where
 * convertToString reads.
 */
package com.melrobex.sql;

import android.content.Context;
import android.database.Cursor;

/**
 * Offers an AutoCompleteTextView the line names that start with what is typed.
 */
public class LineCursorAdapter extends StopCursorAdapter {

	public LineCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return mDatabase.getLineCursor(constraint == null ? "" : constraint.toString());
	}
}
