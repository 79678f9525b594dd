/*
 * Callback that takes a detection result together with its luma and chroma planes, each with its
 * own size and stride.
 */
package app.sdk.camera.kit.core.effect.engine.hub.result;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * 检测结果回调接口
 *
 * MTFaceResult 为检测结果的类型
 */
public interface FaceResultReceiver<MTFaceResult> {
    /**
     * result and cacheResult may each be null.
     */
    int onDetectResult(ByteBuffer yData, int yWidth, int yHeight, int yStride,
          ByteBuffer uvData, int uvWidth, int uvHeight, int uvStride,
          @Nullable MTFaceResult result,
          int rotation, @Nullable MTFaceResult cacheResult,
          int orientation, int mirror, int fromCache, int originWidth, int originHeight, int expResult, int timestamp);
}
