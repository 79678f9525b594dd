/*
 * Supplies a request: isValid gates sending, and toRequest builds the POST or returns null when it
 * cannot.
 */
package abtesting;

import android.content.Context;

import androidx.annotation.WorkerThread;

import okhttp3.Request;

/**
 * 创建Ab请求的地方
 */
@WorkerThread
public interface ABTestingRequestProvider {
    @WorkerThread
    Request toRequest(boolean testEnv);

    @WorkerThread
    boolean isValid(Context context);
}
