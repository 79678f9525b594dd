/*
 * Internal contract for obtaining a GidRelatedInfo, marked to run on a worker thread.
 */
package app.analytics.event;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.analytics.gid.GidRelatedInfo;

/**
 * 内部接口，获取GID相关信息
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@WorkerThread
public interface GidProvider {

    @WorkerThread
    GidRelatedInfo getGidInfo();
}
