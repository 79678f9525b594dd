/*
 * Read-only cursor that always reports exactly one row holding a single string in column
 * "pack_data". This holds even when the string is null.
 */
package app.elralor;

import android.database.AbstractCursor;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class StringValueCursor extends AbstractCursor {
    public final String packData;

    public StringValueCursor(String packData) {
        this.packData = packData;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"pack_data"};
    }

    @Override
    public String getString(int columnIndex) {
        // The column index is ignored, so every index returns the same string.
        return packData;
    }

    @Override
    public short getShort(int columnIndex) {
        return 0;
    }

    @Override
    public int getInt(int columnIndex) {
        return 0;
    }

    @Override
    public long getLong(int columnIndex) {
        return 0;
    }

    @Override
    public float getFloat(int columnIndex) {
        return 0;
    }

    @Override
    public double getDouble(int columnIndex) {
        return 0;
    }

    @Override
    public boolean isNull(int columnIndex) {
        // Always false, even when the string is null, so callers should check getString's result
        // instead.
        return false;
    }
}
