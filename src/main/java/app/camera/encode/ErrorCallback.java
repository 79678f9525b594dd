/*
 * Single-method callback that hands a possibly null message to its receiver.
 */
package app.camera.encode;

import androidx.annotation.Nullable;

public interface ErrorCallback {
    void onMessage(@Nullable String message);
}
