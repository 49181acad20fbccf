/*
 * Content provider over one SQLite table, presets, whose rows have the frequency as _id plus name,
 * favorite and scan columns. A static UriMatcher turns each request URI into a code from 0 to 11
 * that picks the SQL: plain table access, lookups by id, name or flag, the three counts, and raw
 * SQL giving a station's rank in the favorite or scan list or its previous and next neighbour with
 * wrap-around. Writes run in a transaction and notify observers of the request URI whether or not
 * they succeed, and query cursors are registered on that same URI.
 */
package com.htc.fm.storage.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.fm.uiutil.LogHelper;

public class PresetProvider extends ContentProvider {
    /**
     * Codes are 0 presets, 1 presets/<id>, 2 name/<text>, 3 favorite/<digits>, 4 scan/<digits>, 5
     * counts, and 6 to 11 position, previous and next for favorite or scan; every switch below
     * relies on these numbers.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Set in onCreate, which the platform calls before the other provider methods, so those
     * methods use it without a null check.
     */
    private PresetOpenHelper dbHelper = null;
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            // Any exception, including the unsupported-URI throw, skips setTransactionSuccessful,
            // so endTransaction in the finally block rolls the delete back.
            db.beginTransaction();
            switch (uriMatcher.match(uri)) {
            case 0: // presets
                count = db.delete("presets", selection, selectionArgs);
                break;
            case 1: // presets/*
                final int selectionArgsLen = selectionArgs != null ? selectionArgs.length : 0;
                // Merges the id from the path with the caller's selection: presets/1011 with
                // selection "scan = ?" and args {"1"} gives "_id = ?  AND scan = ?" with args
                // {"1011", "1"}.
                final String whereClause = "_id = ? " + (!TextUtils.isEmpty(selection)?" AND " + selection:"");
                String[] whereArgs = new String[selectionArgsLen + 1];
                whereArgs[0] = uri.getLastPathSegment();
                if (selectionArgsLen > 0) {
                    System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgsLen);
                }                
                count = db.delete("presets", whereClause, whereArgs);
                break;
            default:
                throw new UnsupportedOperationException();
            }
            db.setTransactionSuccessful();            
        } finally {
            db.endTransaction();
            // Observers are notified even when the delete failed or removed nothing.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "application/fm";
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long count = 0;
        try {
            db.beginTransaction();
            switch (uriMatcher.match(uri)) {
            case 0: // presets
                // Only the bare presets URI accepts inserts. The transaction is marked successful
                // only after insertOrThrow returns, so a thrown SQLException leaves nothing
                // written.
                count = db.insertOrThrow("presets", null, values);
                db.setTransactionSuccessful();
                break;
            default:
                throw new UnsupportedOperationException();
            }
        } finally {
            db.endTransaction();            
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // insertOrThrow returns the new row id, which is appended to presetsUri to form the
        // result.
        return Uri.withAppendedPath(DatabaseUris.presetsUri, String.valueOf(count));
    }
    
    @Override
    public boolean onCreate() {
        dbHelper = new PresetOpenHelper(getContext());
        return false;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)  {
            LogHelper.logDebug("[STORAGE]PresetProvider", "db is null!");
            return null;
        }
        
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        String limit = null;
        String sql = null;
        switch (uriMatcher.match(uri)) {
        case 0: // presets
            cursor = db.query("presets", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case 1: // presets/*
            final int selectionArgsLen = selectionArgs != null ? selectionArgs.length : 0;
            final String whereClause = "_id = ? " + (!TextUtils.isEmpty(selection)?" AND " + selection:"");
            String[] whereArgs = new String[selectionArgsLen + 1];
            whereArgs[0] = uri.getLastPathSegment();
            if (selectionArgsLen > 0) {
                System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgsLen);
            }                
            cursor = db.query("presets", projection, whereClause, whereArgs, null, null, sortOrder);
            break;
        // Cases 2 to 4 ignore the caller's projection and selection and return all columns of the
        // rows matching the path value.
        case 2: // name/*
            String name = uri.getLastPathSegment();
            if (name == null) {
                LogHelper.logDebug("[STORAGE]PresetProvider", "name is null!");
            }
            String selectionName = "name = ?";
            String[] selectionArgsName = {name};
            cursor = db.query("presets", null, selectionName, selectionArgsName, null, null, sortOrder);
            break;
        // The "#" pattern admits only digits, so the flag value compared here is a number such as
        // 1.
        case 3: // favorite/#
            String favorite = uri.getLastPathSegment();
            if (favorite == null) {
                LogHelper.logDebug("[STORAGE]PresetProvider", "favorite is null!");
            }
            String selectionFavorite = "favorite = ?";
            String[] selectionArgsFavorite = {favorite};
            cursor = db.query("presets", null, selectionFavorite, selectionArgsFavorite, null, null, sortOrder);
            break;
        case 4: // scan/#
            String scan = uri.getLastPathSegment();
            if (scan == null) {
                LogHelper.logDebug("[STORAGE]PresetProvider", "scan is null!");
            }
            String selectionScan = "scan = ?";
            String[] selectionArgsScan = {scan};
            cursor = db.query("presets", null, selectionScan, selectionArgsScan, null, null, sortOrder);
            break;
        case 5: // counts
            // UNION ALL keeps equal counts as separate rows, so there are always three rows
            // (total, scan = 1, favorite = 1), and getCounts reads them by position.
            sql = sb.append("select count(_id) as number from presets ").append("union all ")
                        .append("select count(_id) as number from presets where scan =  1 ").append("union all ")
                        .append("select count(_id) as number from presets where favorite = 1 ")
                        .toString();
            cursor = db.rawQuery(sql, null);
            break;
        // Cases 6 to 11 pass the last path segment to a builder that parses it to an int before
        // putting it into the SQL text, so rawQuery gets no arguments.
        case 6: // position_for_favorite/#
            limit = uri.getLastPathSegment();
            sql = buildPositionQuery(limit, true);
            cursor = db.rawQuery(sql, null);  
            break;
            
        case 7: // position_for_scan/#
            limit = uri.getLastPathSegment();
            sql = buildPositionQuery(limit, false);
            cursor = db.rawQuery(sql, null);
            break;

        case 8: // previous_for_favorite/#
            limit = uri.getLastPathSegment();
            sql = buildPreviousQuery(limit, true);
            cursor = db.rawQuery(sql, null);             
            break;
            
        case 9: // previous_for_scan/#
            limit = uri.getLastPathSegment();
            sql = buildPreviousQuery(limit, false);
            cursor = db.rawQuery(sql, null);
            break;
            
        case 10: // next_for_favorite/#
            limit = uri.getLastPathSegment();
            sql = buildNextQuery(limit, true);
            cursor = db.rawQuery(sql, null);            
            break;
            
        case 11: // next_for_scan/#
            limit = uri.getLastPathSegment();
            sql = buildNextQuery(limit, false);
            cursor = db.rawQuery(sql, null);
            break;
            
        default:
            throw new UnsupportedOperationException();
        }
        
        // set change notification
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
        // The caller owns the cursor and must close it; its notification URI is the request URI.
        return cursor;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            // As in delete, a throw leaves the transaction unmarked so endTransaction rolls it
            // back, and observers are notified either way.
            db.beginTransaction();
            switch (uriMatcher.match(uri)) {
            case 0: // presets
                count = db.update("presets", values, selection, selectionArgs);
                break;
            case 1: // presets/*
                final int selectionArgsLen = selectionArgs != null ? selectionArgs.length : 0;
                final String whereClause = "_id = ? " + (!TextUtils.isEmpty(selection)?" AND " + selection:"");
                String[] whereArgs = new String[selectionArgsLen + 1];
                whereArgs[0] = uri.getLastPathSegment();
                if (selectionArgsLen > 0) {
                    System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgsLen);
                }                
                count = db.update("presets", values, whereClause, whereArgs);
                break;
            default:
                throw new UnsupportedOperationException();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
    
    /**
     * Returns 0 for a null or unparsable segment, such as a digit string too long for an int. With
     * 0, no position row matches, and previous and next resolve to the highest and lowest station
     * in the list.
     */
    private int parseFrequency(String frequency) {
        int frequencyInt = 0;
        if (frequency != null) {
            try {
                frequencyInt = Integer.parseInt(frequency);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return frequencyInt;
    }

    /**
     * "*" matches any one path segment and "#" only digits; a URI that matches none gives
     * NO_MATCH, and the provider methods then throw UnsupportedOperationException.
     */
    private static UriMatcher buildUriMatcher() {
        final String auth = "com.htc.fm.provider";
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(auth, "presets", 0);
        matcher.addURI(auth, "presets/*", 1);
        matcher.addURI(auth, "name/*", 2);
        matcher.addURI(auth, "favorite/#", 3);
        matcher.addURI(auth, "scan/#", 4);
        matcher.addURI(auth, "counts", 5);
        matcher.addURI(auth, "position_for_favorite/#", 6);
        matcher.addURI(auth, "position_for_scan/#", 7);
        matcher.addURI(auth, "previous_for_favorite/#", 8);
        matcher.addURI(auth, "previous_for_scan/#", 9);
        matcher.addURI(auth, "next_for_favorite/#", 10);
        matcher.addURI(auth, "next_for_scan/#", 11);
        return matcher;
    }
    
    private String buildPositionQuery(String frequency, boolean isFavorite) {
        String queryItem = null;
        String sql = null;
        int frequencyInt = parseFrequency(frequency);
        if (frequencyInt == 0) {
            LogHelper.logDebug("[STORAGE]PresetProvider", "freq is 0!");
        }
        queryItem = getQueryColumn(isFavorite);
        if (queryItem == null) {
            LogHelper.logDebug("[STORAGE]PresetProvider", "queryItem is null!");
        }
        StringBuilder sb = new StringBuilder();
        // position counts the flagged rows with _id up to this one, which is a 1-based rank, and
        // count is all flagged rows. With scan set on 100, 200 and 300 and frequency 200, this
        // yields one row (2, 3); if the frequency is not flagged, there is no row.
        sb.append("select ")
              .append("(select count(_id) from presets t where t._id <= m._id and ").append(queryItem).append(" = 1) as position, ")
              .append("(select count(_id) from presets where ").append(queryItem).append(" = 1) as count ");
        sb.append("from presets m ");
        sb.append("where m._id = ").append(frequencyInt).append(" and ").append(queryItem).append(" = 1 ");
        sql = sb.toString();
        return sql;
    }
    
    private String getQueryColumn(boolean isFavorite) {
        String queryItem = null;
        if (isFavorite) {
            queryItem = "favorite";
        } else {
            queryItem = "scan";
        }
        return queryItem;
    }
    
    private String buildPreviousQuery(String frequency, boolean isFavorite) {
        String queryItem = null;
        String sql = null;
        int frequencyInt = parseFrequency(frequency);
        if (frequencyInt == 0) {
            LogHelper.logDebug("[STORAGE]PresetProvider", "freq is 0!");
        }
        queryItem = getQueryColumn(isFavorite);
        if (queryItem == null) {
            LogHelper.logDebug("[STORAGE]PresetProvider", "queryItem is null!");
        }
        StringBuilder sb = new StringBuilder();
        // The order by and limit apply to the whole union all, so the largest flagged _id comes
        // first and the nearest lower one second. With 100, 200 and 300 flagged, from 200 the rows
        // are 300 and 100 and the caller takes 100; from 100 only 300 remains, wrapping to the top
        // of the list.
        sb.append("select _id ");
        sb.append("from presets m where _id in (select max(_id) from presets where ").append(queryItem).append(" = 1) ");
        sb.append("union all ");
        sb.append("select _id ");
        sb.append("from presets m where _id < ").append(frequencyInt).append(" and ").append(queryItem).append(" = 1 order by _id desc limit 2 ");
        sql = sb.toString(); 
        return sql;
    }
    
    private String buildNextQuery(String frequency, boolean isFavorite) {
        String queryItem = null;
        String sql = null;
        int frequencyInt = parseFrequency(frequency);
        if (frequencyInt == 0) {
            LogHelper.logDebug("[STORAGE]PresetProvider", "freq is 0!");
        }
        queryItem = getQueryColumn(isFavorite);
        if (queryItem == null) {
            LogHelper.logDebug("[STORAGE]PresetProvider", "queryItem is null!");
        }
        StringBuilder sb = new StringBuilder();
        // The first row is the smallest flagged _id, used for wrap-around, and the limit caps the
        // union all at two rows, leaving the nearest higher _id second. With 100, 200 and 300
        // flagged, from 200 the rows are 100 and 300 and the caller takes 300; from 300 only 100
        // remains.
        sb.append("select _id ");
        sb.append("from presets m where _id in (select min(_id) from presets where ").append(queryItem).append(" = 1) ");
        sb.append("union all ");
        sb.append("select _id ");
        sb.append("from presets m where _id > ").append(frequencyInt).append(" and ").append(queryItem).append(" = 1 limit 2 ");
        sql = sb.toString();
        return sql;
    }
}
