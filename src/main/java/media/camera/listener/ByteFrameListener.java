/*
 * Declares frame-stream callbacks. Frames arrive as a byte-array slice bounded by offset and
 * length, and a separate first-frame notice is sent.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.BaseListener;

/**
 * 帧数据流回调
 */
public interface ByteFrameListener extends BaseListener {
    boolean hasFrameData();
    /**
     * 第一帧数据可用
     */
    void onFirstFrameAvailable();
    /**
     * 视频帧数据流
     *
     * @param data 帧数据
     */
    void onByteFrame(byte[] data, int offset, int length);
}
