/*
 * Static helpers that turn preset operations into ContentResolver calls on the provider's URIs and
 * turn result rows back into Preset objects or int arrays. Reads go through query URIs under
 * DatabaseUris (one preset by frequency, a station's position and neighbours in the favorite or
 * scan list, counts), and writes go through the presets URIs. Several calls log their elapsed time
 * when debug logging is on. Single-value lookups close their cursor, while queryAllPresets and
 * queryFavoritePresets return an open cursor the caller must close. Everything runs on the calling
 * thread; AsyncPresetController runs getPreset and getPosition on its worker thread.
 */
package com.htc.fm.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.htc.fm.uiutil.LogHelper;

public class PresetController {

	/**
	 * Builds a URI such as next_for_scan/<freq> or previous_for_favorite/<freq>. The provider
	 * returns at most two rows, the wrap-around station first and the nearest neighbour second, so
	 * the last row is the answer: the neighbour when one exists, otherwise the wrap-around
	 * station. Returns -1 for a null or empty cursor, for example when no station carries the
	 * flag.
	 */
	public static int getPreviousOrNextPosition(Context context,
			int freq, boolean isFavorite, boolean isNext) {
		final String token = isNext ? "next" : "previous";
		final String type = isFavorite ? "_for_favorite/" : "_for_scan/";
		Cursor cursor = null;
		int position = -1;
		long startTime = System.nanoTime();
		cursor = context.getContentResolver().query(
				Uri.withAppendedPath(DatabaseUris.baseUri, token + type + freq),
				null, null, null, null);
		long endTime = System.nanoTime();
		if (LogHelper.isDebugEnabled()) {
			LogHelper.logDebug("[STORAGE]PresetController", "getPreviousOrNext() query spend time: "
					+ (double) (endTime - startTime) / 1000000.0 + " ms");
		}
		if (cursor != null) {
			position = cursor.moveToLast() ? cursor.getInt(0) : -1;
			cursor.close();
		}
		return position;
	}

	/**
	 * All the local stations: the presets that a scan found.
	 */
	public static Cursor queryAllPresets(Context context) {
		return context.getContentResolver().query(DatabaseUris.scanUri, null, null, null, null);
	}

	public static Preset getPresetByUri(Context context, Uri uri) {
		Preset preset = null;
		Cursor cursor = null;
		cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				preset = readPreset(cursor);
			}
			cursor.close();
		}
		return preset;
	}
	
	/**
	 * Maps the cursor's current row without moving it. PresetCursors yields Integer.MAX_VALUE for
	 * a missing column, so an absent favorite or scan column reads as false and an absent _id
	 * reads as Integer.MAX_VALUE.
	 */
	public static Preset readPreset(Cursor cursor) {
		if (null == cursor) {
			return null;
		}
		Preset preset = null;
		int freq = PresetCursors.getColumnInt(cursor, "_id");
		String name = PresetCursors.getColumnString(cursor, "name");
		boolean bFavorite = (1 == PresetCursors.getColumnInt(cursor, "favorite"));
		boolean bScan = (1 == PresetCursors.getColumnInt(cursor, "scan"));
		preset = new Preset(freq, name, bFavorite, bScan);
		return preset;
	}

	public static void deletePreset(Context context, int frequency) {
		String id = frequency + "";
		Uri uri = Uri.withAppendedPath(DatabaseUris.presetsUri, id);
		long startTime = System.nanoTime();
		context.getContentResolver().delete(uri, null, null);
		long endTime = System.nanoTime();
		if (LogHelper.isDebugEnabled()) {
			LogHelper.logDebug("[STORAGE]PresetController", "deletePreset() spend time: "
					+ (double) (endTime - startTime) / 1000000.0 + " ms");
		}
	}
	
	/**
	 * A null name, favorite or scan leaves that column out of the values, so an update keeps the
	 * stored value and an insert does not set it.
	 */
	public static void saveOrUpdatePreset(Context context, int frequency, String name, Boolean favorite, Boolean scan) {
		ContentValues values = new ContentValues();	
		values.put("_id", frequency);
		if (name != null) {
			values.put("name", name);
		}
		if (favorite != null) {
			values.put("favorite", (favorite ? 1 : 0));
		}
		if (scan != null) {
			values.put("scan", (scan ? 1 : 0));
		}
		insertOrUpdatePreset(context, values);
	}
	
    public static void insertOrUpdatePreset(Context context, ContentValues values) {
        // Query
        Preset preset = null;        
        // values must contain an _id, because getAsInteger returns null otherwise and unboxing
        // that null throws NullPointerException. The existing row is looked up first so that the
        // write becomes either an update by _id or an insert.
        int freq = values.getAsInteger("_id");
        long startTime = System.nanoTime();        
        preset = PresetController.getPreset(context, freq);        
        // Insert or Update
        if (preset != null) {
            context.getContentResolver().update(DatabaseUris.presetsUri, values, 
                        "_id = ?", new String[] {String.valueOf(freq)});  
        } else {
            context.getContentResolver().insert(DatabaseUris.presetsUri, values);
        }
        long endTime = System.nanoTime();
        if (LogHelper.isDebugEnabled()) {
            LogHelper.logDebug("[STORAGE]PresetController", "insertOrUpdatePreset() spend time: "
                        + (double) (endTime - startTime) / 1000000.0 + " ms");
        } 
    }
	
	/**
	 * Overwrites all four columns of the row whose _id equals obj.getId(); if no such row exists,
	 * nothing is written.
	 */
	public static void updatePreset(Context context, Preset obj) {
		ContentValues values = new ContentValues();
		values.put("_id", obj.getId());
		values.put("name", obj.getName());
		values.put("favorite", (obj.isFavorite() ? 1 : 0));
		values.put("scan", (obj.isScan() ? 1 : 0));
		long startTime = System.nanoTime();		
		context.getContentResolver().update(DatabaseUris.presetsUri, values,
				"_id = ?",
				new String[] { String.valueOf(obj.getId()) });
		long endTime = System.nanoTime();
		if (LogHelper.isDebugEnabled()) {
			LogHelper.logDebug("[STORAGE]PresetController", "updatePreset() spend time: "
					+ (double) (endTime - startTime) / 1000000.0 + " ms");
		}
	}

    /**
     * @param context
     * @param frequency
     * @param isPlayFavorites
     * @return first is current track, second is total track.
     */
    public static int[] getPosition(Context context, int frequency, boolean isPlayFavorites) {
        Cursor cursor = null;
        int[] out = null;
        // Non-positive frequencies skip the query and return null. Otherwise the provider yields
        // one (position, count) row only if the frequency is in the chosen list; for example, with
        // scan stations 100, 200 and 300 and frequency 200, the result is {2, 3}. No row gives
        // null.
        if (frequency > 0) {
            String type = isPlayFavorites ?  "position_for_favorite/" : "position_for_scan/";
            long startTime = System.nanoTime();
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(DatabaseUris.baseUri, type + frequency), null, null, null, null);
            long endTime = System.nanoTime();
            if (LogHelper.isDebugEnabled()) {
                LogHelper.logDebug("[STORAGE]PresetController", "getPosition() query spend time: "
                        + (double) (endTime - startTime) / 1000000.0 + " ms");
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    out = new int[cursor.getColumnCount()];
                    out[0] = cursor.getInt(0);
                    out[1] = cursor.getInt(1);
                }
                cursor.close();
            }
        }
        return out;
    }

	public static Cursor queryFavoritePresets(Context context) {
		return context.getContentResolver().query(DatabaseUris.favoriteUri, null, null, null, null);
	}

	/**
	 * Reads presets/<freq> and returns null when no row has that _id.
	 */
	public static Preset getPreset(Context context, int freq) {
		String id = freq + "";
		Uri uri = Uri.withAppendedPath(DatabaseUris.presetsUri, id);		
		return getPresetByUri(context, uri);
	}
	
	/**
	 * Inserts without first checking for an existing row, unlike saveOrUpdatePreset; null
	 * arguments leave their columns out.
	 */
	public static void insertPreset(Context context, int frequency, String name, Boolean favorite, Boolean scan) {
		ContentValues values = new ContentValues();	
		values.put("_id", frequency);
		if (name != null) {
			values.put("name", name);
		}
		if (favorite != null) {
			values.put("favorite", (favorite?1:0));
		}
		if (scan != null) {
			values.put("scan", (scan?1:0));
		}
		long startTime = System.nanoTime();
		context.getContentResolver().insert(DatabaseUris.presetsUri, values);
		long endTime = System.nanoTime();
		if (LogHelper.isDebugEnabled()) {
			LogHelper.logDebug("[STORAGE]PresetController", "insertPreset() spend time: "
					+ (double) (endTime - startTime) / 1000000.0 + " ms");
		}
	}
	
	public static int[] getCounts(Context context) {
		int[] out = null;
		long startTime = System.nanoTime();
		Cursor cursor = context.getContentResolver().query(DatabaseUris.countsUri,
				null, null, null, null);
		long endTime = System.nanoTime();
		if (LogHelper.isDebugEnabled()) {
			LogHelper.logDebug("[STORAGE]PresetController", "getCounts() query spend time: "
					+ (double) (endTime - startTime) / 1000000.0 + " ms");
		}
		if (cursor != null) {
			// Gives one array slot per row, read from column 0 in row order; for the provider's
			// counts query that is {total, scan, favorite}. An empty cursor gives an empty array
			// and a null cursor gives null.
			int count = cursor.getCount();
			out = new int[count];
			cursor.moveToFirst();
			for (int i=0; i< count; i++) {
				out[i] = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return out;
	}
}
