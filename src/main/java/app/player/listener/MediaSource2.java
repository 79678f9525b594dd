package app.player.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.model.Item;

import java.io.File;

/**
 * Besides the file and duration, implementers must also supply non-null player config and player
 * options through MteeCallbackAdapter.
 */
public interface MediaSource2 extends MteeCallbackAdapter {
    /**
     * May return null, so callers must check before using the file.
     */
    @Nullable
    File getFile(); // 获取视频文件

    /**
     * @return 该资源的时长
     */
    long getDuration(); // 获取视频时长

    /**
     * 设置 item 到视频对象中
     *
     * @param item item
     */
    void attach(@NonNull Item item);

}
