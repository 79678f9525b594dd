/*
 * Declares the callbacks a focus and exposure controller receives: focus state, host updates,
 * exposure lock, and touch or face metering at a point inside a viewport.
 */
package camera.focus;

import android.graphics.Rect;

import graph.nodes.ReceiverNode;

public interface FocusExposureListener extends ReceiverNode {
    void onFocusStateChanged(boolean focusing);

    void onFocusAreaUpdated(FocusExposureHost host);

    void setExposureLocked(boolean locked);

    void onTouchMetering(int x, int y, Rect viewport, int width, int height, boolean reset);

    void onFaceMetering(int x, int y, Rect viewport, int width, int height, boolean needsFocus, boolean needsAe, boolean unlockFocus);
}
