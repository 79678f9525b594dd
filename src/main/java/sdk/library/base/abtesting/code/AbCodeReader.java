package sdk.library.base.abtesting.code;

import android.content.Context;

import ab.testing.ABTesting;

/**
 * Reads the AB codes in force for a process that asks for them.
 */
public final class AbCodeReader {
    private AbCodeReader() {
    }

    public static String readCodes(Context context) {
        return ABTesting.getTestCode(context);
    }
}
