/*
 * Reads switch states and identity values from this app's own bridge content provider instead of
 * local storage. Each read queries a URI built by ProviderUris with a fixed key: 401 for a switch,
 * 402 for the primary id, 403 for status and 404 for the secondary id. It takes column 0 of the
 * first row and closes the cursor in finally. An empty or null cursor, or any exception, yields
 * null, false or 0, so callers cannot tell "off" from "unreachable". Writes are not supported
 * here: setEnabled only logs.
 */
package app.analytics.event;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.Switcher;

import app.device.info.FileUtils;
import analytics.reporting.TeemoLogger;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ProviderSwitchClient implements SwitchClient {
    private static final String TAG = "SubFClient";

    public final Context context;

    public ProviderSwitchClient(Context context) {
        this.context = context;
    }

    @Override
    public String getPrimaryId() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.buildUri(context, 402), null, null, null, null);
            // Only the first row's first column is read; any further rows are ignored.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(0);
            }
        } catch (Exception e) {
            TeemoLogger.error(TAG, e.toString());
        } finally {
            FileUtils.close(cursor);
        }
        return null;
    }

    @Override
    public String getSecondaryId() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.buildUri(context, 404), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(0);
            }
        } catch (Exception e) {
            TeemoLogger.error(TAG, e.toString());
        } finally {
            FileUtils.close(cursor);
        }
        return null;
    }

    @Override
    public boolean isEnabled(Switcher switcher) {
        Cursor cursor = null;
        try {
            // The switch name is sent as the projection; a null switcher throws inside the try and
            // ends up as false.
            cursor = context.getContentResolver().query(ProviderUris.buildUri(context, 401), new String[]{switcher.getName()}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Any non-zero int counts as enabled, e.g. 1 or -1 gives true and 0 gives false.
                return cursor.getInt(0) != 0;
            }
        } catch (Exception e) {
            TeemoLogger.error(TAG, e.toString());
        } finally {
            FileUtils.close(cursor);
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enable, Switcher... switches) {
        TeemoLogger.error(TAG, "s-on not supported !");
    }

    @Override
    public int getStatus() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.buildUri(context, 403), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            TeemoLogger.error(TAG, e.toString());
        } finally {
            FileUtils.close(cursor);
        }
        return 0;
    }
}
