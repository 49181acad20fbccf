/*
 * Creates and upgrades the SQLite file that holds the FM presets table, taking both the file name
 * and the schema version from app resources. When no file exists, onCreate builds the table with
 * id, name, favorite and scan columns. When the stored version differs, onUpgrade reads the
 * table's stored CREATE statement and, if it lacks both the favorite and scan columns, adds them
 * and marks every existing row as a favorite.
 */
package com.htc.fm.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.htc.fm.R;
import com.htc.fm.uiutil.LogHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class PresetOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "[STORAGE]PresetOpenHelper";

    public PresetOpenHelper(final Context context) {
        // Because the version comes from a resource, raising that integer is what makes the
        // framework call onUpgrade on an existing file.
        super(context, getDbName(context), null, getDbVersion(context));
    }

    private static int getDbVersion(Context context) {
        return context.getResources().getInteger(R.integer.fmradio_db_version);
    }

    /**
     * IF NOT EXISTS makes a repeat call harmless when the table is already there.
     */
    private void createTable(final SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append("presets").append("(");
        builder.append("_id").append(" INTEGER PRIMARY KEY,");
        builder.append("name").append(" TEXT,");
        builder.append("favorite").append(" INTEGER,");
        builder.append("scan").append(" INTEGER");
        builder.append(")");

        final String sql = builder.toString();
        db.execSQL(sql);
    }

    private static String getDbName(final Context context) {
        return context.getResources().getString(R.string.fmradio_db_name);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        LogHelper.logDebug(TAG, "onCreate()");

        createTable(db);
    }

    /**
     * The version numbers are only logged, so any version change runs the same column check below.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        LogHelper.logDebug(TAG, "onUpgrade() oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // sqlite_master keeps the CREATE text of each table, which lets the check see which
        // columns the current table was built with.
        String sql = "select sql from sqlite_master where type = 'table' and name = 'presets'";
        Cursor cursor = db.rawQuery(sql, null);
        if (null == cursor) {
            LogHelper.logDebug(TAG, "  onUpgrade() cursor is null.");
        } else {
            if (cursor.moveToFirst()) {
                String createSql = cursor.getString(0);
                LogHelper.logDebug(TAG, "  onUpgrade() old_sql for create presets table: " + createSql);
                // The check is a plain substring search of that text, so a table whose CREATE text
                // contains either word anywhere is left unchanged.
                if (null != createSql) {
                    // Tables created before the favorite and scan columns existed get both added.
                    if (-1 == createSql.indexOf("favorite")
                            && -1 == createSql.indexOf("scan")) {
                        LogHelper.logDebug(TAG, "  onUpgrade() need to upgrade");
                        StringBuilder builder = new StringBuilder();
                        builder.append("ALTER TABLE ").append("presets").append(
                                " ADD COLUMN ").append("favorite").append(" INTEGER");
                        db.execSQL(builder.toString());
                        LogHelper.logDebug(TAG, "  onUpgrade() add favorite column");

                        // Clearing the builder lets it be reused for the next statement without
                        // carrying over the previous SQL.
                        builder.setLength(0);
                        builder.append("ALTER TABLE ").append("presets").append(
                                " ADD COLUMN ").append("scan").append(" INTEGER");
                        db.execSQL(builder.toString());
                        LogHelper.logDebug(TAG, "  onUpgrade() add scan column");

                        builder.setLength(0);
                        // With no WHERE clause this sets favorite to 1 on every row, so all
                        // presets saved before the upgrade show up as favorites.
                        builder.append("UPDATE ").append("presets").append(" SET ");
                        builder.append("favorite").append(" = 1");
                        db.execSQL(builder.toString());
                        LogHelper.logDebug(TAG, "  onUpgrade() set favorite = 1");
                    }
                }
            }
            // Reached whether or not a row was found, so the cursor is closed on every non-null
            // path.
            cursor.close();
        }
    }
}
