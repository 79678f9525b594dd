/*
 * Receives either an error or a result string, which may be null.
 */
package account.api;

import androidx.annotation.Nullable;

public interface ResultCallback {
    void onError(Exception exception);

    void onResult(@Nullable String result);
}
