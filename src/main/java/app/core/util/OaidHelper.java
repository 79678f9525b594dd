/*
 * Caches the device OAID in a volatile static and fetches it through MdidSdkHelper on a background
 * thread. requestOaid answers at once from the cache when the system is Android 9 or older, or
 * when a value is already held. Otherwise the SDK listener stores the id and reports it, so the
 * callback may run on another thread.
 */
package app.core.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import app.image.util.BackgroundExecutor;

public class OaidHelper {
    public interface Callback {
        void onResult(String oaid);
    }

    public static volatile String oaid = "";

    public static String getOaid() {
        return oaid;
    }

    public static String setOaid(String oaid) {
        OaidHelper.oaid = oaid;
        return oaid;
    }

    public static String fetchOaid(Context context) {
        // Returns without waiting, giving whatever is cached at that moment; a value fetched by
        // the request started here is seen only by later calls.
        if (TextUtils.isEmpty(oaid)) {
            requestOaid(context, null);
        }
        return oaid;
    }

    public static void requestOaid(Context context, Callback callback) {
        // On Android 9 and below no fetch happens, and the callback simply receives the current
        // cache.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (callback != null) {
                callback.onResult(oaid);
            }
            return;
        }

        if (!TextUtils.isEmpty(oaid)) {
            if (callback != null) {
                callback.onResult(oaid);
            }
            return;
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                            // A null supplier leaves the cache as it is, but the callback still
                            // runs with that value.
                            if (idSupplier != null) {
                                setOaid(idSupplier.getOAID());
                            }
                            if (callback != null) {
                                callback.onResult(getOaid());
                            }
                        }
                    });

                    Log.d("MiitHelper", "miit init code: " + code);
                    // For these four init codes the callback runs right away with the current
                    // cache, without waiting for the listener.
                    if (code == 1008612
                            || code == 1008613
                            || code == 1008611
                            || code == 1008615) {
                        if (callback != null) {
                            callback.onResult(getOaid());
                        }
                    }
                } catch (Throwable t) {
                    // Any Throwable from the SDK still produces a callback, so callers are not
                    // left waiting for a result.
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onResult(getOaid());
                    }
                }
            }
        });
    }
}
