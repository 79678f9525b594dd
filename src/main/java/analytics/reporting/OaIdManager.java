/*
 * A lazily created singleton that, as a process-start observer, loads the OAID on a background
 * thread. It can also fetch a fresh OAID and store it as the global param "ads".
 */
package analytics.reporting;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import app.control.TeemoContext;
import teemo.database.EventStore;
import teemo.sdk.analytics.core.base.observer.Callback;
import teemo.sdk.analytics.core.base.observer.ProcessStartObserver;
import app.device.info.AdsIdUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OaIdManager implements ProcessStartObserver {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile OaIdManager instance;

    public static OaIdManager getInstance() {
        if (instance == null) {
            synchronized (OaIdManager.class) {
                if (instance == null) {
                    instance = new OaIdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Starts a new thread on each call, at priority 3, which is below the default of 5; param is
     * unused and the loaded value is discarded.
     */
    @Override
    public void onProcessStart(Callback<String> param) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadOaId();
            }
        }, "OaIdManager");
        thread.setPriority(3);
        thread.start();
    }

    public String loadOaId() {
        TeemoContext context = TeemoContext.getInstance();
        return AdsIdUtils.loadOaId(context);
    }

    /**
     * A null or empty result is returned but not saved; getContext is reached only when there is a
     * value to store.
     */
    public String fetchAndStoreOaId() {
        TeemoContext context = TeemoContext.getInstance();
        String result = AdsIdUtils.fetchOaId(context);
        if (!TextUtils.isEmpty(result)) {
            EventStore.saveGlobalParam(context.getContext(), "ads", result);
        }

        return result;
    }

}
