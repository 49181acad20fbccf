// Stand-in for Android's former internal ArrayListCursor (com.android.internal.database), gone
// from the SDK: a cursor over rows held in lists. A row shorter than the columns reads null in the
// columns it lacks.
package com.android.internal.database;

import android.database.AbstractCursor;

import java.util.ArrayList;

public class ArrayListCursor extends AbstractCursor {
    private final String[] columnNames;
    private final ArrayList<ArrayList> rows;

    @SuppressWarnings("rawtypes")
    public ArrayListCursor(String[] columnNames, ArrayList<ArrayList> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    private Object value(int column) {
        ArrayList row = rows.get(getPosition());
        return column < row.size() ? row.get(column) : null;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public String getString(int column) {
        Object value = value(column);
        return value == null ? null : value.toString();
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        Object value = value(column);
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        Object value = value(column);
        return value == null ? 0 : Double.parseDouble(value.toString());
    }

    @Override
    public boolean isNull(int column) {
        return value(column) == null;
    }
}
