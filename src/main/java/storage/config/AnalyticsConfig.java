/*
 * Contract for the settings and state the analytics code reads: identity strings, protocol and SDK
 * versions, an optional event factory, consumer and callback, privacy and switch checks, a secure
 * preference store, and a refresh meant for a worker thread. RequestEncoder reads getAppKey,
 * getAppId, getVersion, getDeviceId and getSdkVersion once, in its constructor.
 */
package storage.config;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.thread.Initializable;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import com.renvozo.library.analytics.base.content.Switcher;

import analytics.location.prefs.PreferenceStore;
import storage.listener.Callback;
import storage.listener.Consumer;
import storage.listener.Factory;

public interface AnalyticsConfig extends Initializable {
    Context getContext();

    String getAppKey();

    String getDeviceId();

    String getUserId();

    String getAppId();

    short getVersion();

    int getSdkVersion();

    @Nullable
    Factory getEventFactory();

    @Nullable
    Consumer getConsumer();

    @Nullable
    Callback getCallbackListener();

    SensitiveDataControl getSensitiveControl(SensitiveData data);

    PreferenceStore getSecureStore();

    boolean isStarted();

    boolean isTracking();

    boolean isOnline();

    boolean isPrivacyAllowed();

    boolean isEnabled(Switcher switcher);

    boolean isControlAllowed(PrivacyControl control);

    boolean isDebug();

    @WorkerThread
    void refresh();

}
