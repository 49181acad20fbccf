/*
 * Reads a Preset from a cursor's current row, along with column values looked up by name, using
 * null or Integer.MAX_VALUE in place of a column the cursor lacks.
 */
package com.htc.fm.storage.database;

import android.database.Cursor;

public class PresetCursors {

	public static Preset fromCursor(Cursor cursor) {
		if (null == cursor) {
			return null;
		}
		Preset preset = null;
		int freq = getColumnInt(cursor, "_id");
		String name = getColumnString(cursor, "name");
		boolean bFavorite = (1 == getColumnInt(cursor,
				"favorite"));
		boolean bScan = (1 == getColumnInt(cursor, "scan"));
		preset = new Preset(freq, name, bFavorite, bScan);
		return preset;
	}

	public static String getColumnString(Cursor cursor, String colName) {
		String str = null;
		int index = cursor.getColumnIndex(colName);
		if (-1 != index) {
			str = cursor.getString(index);
		}
		return str;
	}

	public static int getColumnInt(Cursor cursor, String colName) {
		// Integer.MAX_VALUE marks a missing column, so callers that compare with 1 treat it as
		// false.
		int value = Integer.MAX_VALUE;
		int index = cursor.getColumnIndex(colName);
		if (-1 != index) {
			value = cursor.getInt(index);
		}
		return value;
	}
}
