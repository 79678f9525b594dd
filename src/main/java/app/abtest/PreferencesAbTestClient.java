/*
 * Bridges AbTestClient to the ABTesting library. It reads a stored JSON test code and parses it
 * into AbInfo. It also turns a comma-separated code string into switchers that it hands back to
 * ABTesting. Every failure is swallowed, so callers get null or nothing applied.
 */
package app.abtest;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import org.json.JSONObject;

import ab.testing.ABTesting;

public class PreferencesAbTestClient implements AbTestClient {

    public final Context context;

    public PreferencesAbTestClient(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    @WorkerThread
    public AbInfo loadAbInfo() {
        try {
            String code = ABTesting.getTestCode(context);
            // A null or empty stored code means no test info; the JSON must carry "version" and
            // "ab_codes", and any parse error falls through to null.
            if (code != null && code.length() > 0) {
                return new AbInfo(new JSONObject(code));
            }

            return null;
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    @WorkerThread
    public void applyCodes(@Nullable String code) {

        if (code == null) {
            return;
        }

        try {
            // Splits on a comma plus optional whitespace, so "12, 34" gives switchers 12 and 34
            // set to true; any non-numeric entry throws before setSwitchers runs, and the catch
            // below drops the whole call.
            String[] codes = code.split(",\\s*");
            if (codes.length > 0) {
                SparseBooleanArray switchers = new SparseBooleanArray(codes.length);
                for (int i = 0; i < codes.length; i++) {
                    switchers.put(Integer.parseInt(codes[i]), true);
                }

                ABTesting.setSwitchers(context, switchers);
            }
        } catch (Throwable ignored) {
        }

    }
}
