/*
 * Read-only cursor exposing one optional value in a single column named "single". It has one row
 * when the value is non-null and none otherwise. Column indexes above 0 read as null or 0.
 */
package app.elralor;

import android.database.AbstractCursor;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class SingleValueCursor extends AbstractCursor {
    public final Object value;

    public SingleValueCursor(Object value) {
        this.value = value;
    }

    @Override
    public int getCount() {
        return value != null ? 1 : 0;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"single"};
    }

    @Override
    public String getString(int columnIndex) {
        if (columnIndex > 0) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        } else {
            // Non-string values are turned into text, e.g. Integer 7 gives "7".
            return value.toString();
        }
    }

    @Override
    public short getShort(int columnIndex) {
        if (columnIndex > 0) {
            return 0;
        }
        if (value instanceof Short) {
            return (short) value;
        }
        return 0;
    }

    @Override
    public int getInt(int columnIndex) {
        if (columnIndex > 0) {
            return 0;
        }
        // Typed getters return the value only when its boxed type matches exactly, e.g. Integer 5
        // gives getInt 5 but getLong 0.
        if (value instanceof Integer) {
            return (int) value;
        }
        return 0;
    }

    @Override
    public long getLong(int columnIndex) {
        if (columnIndex > 0) {
            return 0;
        }
        if (value instanceof Long) {
            return (long) value;
        }
        return 0;
    }

    @Override
    public float getFloat(int columnIndex) {
        if (columnIndex > 0) {
            return 0;
        }
        if (value instanceof Float) {
            return (float) value;
        }
        return 0;
    }

    @Override
    public double getDouble(int columnIndex) {
        if (columnIndex > 0) {
            return 0;
        }
        if (value instanceof Double) {
            return (double) value;
        }
        return 0;
    }

    @Override
    public boolean isNull(int columnIndex) {
        // A null value or any column past 0 reports null.
        return columnIndex > 0 || value == null;
    }
}
