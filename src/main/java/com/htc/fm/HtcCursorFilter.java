/*
 * Connects Filter to a cursor-backed client. performFiltering asks the client for a new cursor on
 * the Filter's worker thread, and publishResults hands that cursor back on the UI thread through
 * changeCursor.
 */
package com.htc.fm;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filters an HTCCursorAdapter: the client runs the query for the constraint on the filter's
 * worker thread, and the resulting cursor replaces the client's.
 */
class HtcCursorFilter extends Filter {
    interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);

        Cursor runQueryOnBackgroundThread(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    private final CursorFilterClient mClient;

    HtcCursorFilter(CursorFilterClient client) {
        mClient = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // The cast relies on result values being cursors, as performFiltering stores them.
        return mClient.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mClient.runQueryOnBackgroundThread(constraint);
        FilterResults results = new FilterResults();
        // A null cursor is reported as zero results.
        results.count = (cursor == null) ? 0 : cursor.getCount();
        results.values = cursor;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor cursor = (Cursor) results.values;
        // A null result leaves the current cursor in place, and the cursor already held is never
        // passed to changeCursor again.
        if (cursor != null && cursor != mClient.getCursor()) {
            mClient.changeCursor(cursor);
        }
    }
}
