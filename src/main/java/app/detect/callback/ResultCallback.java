/*
 * Receives a detection's DetectConfig plus a detection rectangle that may be null.
 */
package app.detect.callback;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import app.detect.DetectConfig;

public interface ResultCallback {
    void onResult(DetectConfig config, @Nullable RectF expectDetectRect);
}
