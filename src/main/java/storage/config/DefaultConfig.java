/*
 * Base AnalyticsConfig that answers most methods with null strings and listeners, zero versions,
 * false flags and a no-op refresh, and leaves context, event factory, sensitive-data control,
 * secure store and tracking to subclasses. isEnabled, isControlAllowed and isDebug are not
 * implemented here either, so they stay abstract.
 */
package storage.config;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;

import analytics.location.prefs.PreferenceStore;
import storage.listener.Callback;
import storage.listener.Consumer;
import storage.listener.Factory;

public abstract class DefaultConfig implements AnalyticsConfig{

    @Override
    public abstract Context getContext();

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public short getVersion() {
        // Zero here makes RequestEncoder write protocol version 0, and getSdkVersion likewise
        // gives type 0, unless a subclass overrides them.
        return 0;
    }

    @Override
    public int getSdkVersion() {
        return 0;
    }

    @Nullable
    @Override
    public abstract Factory getEventFactory();

    @Nullable
    @Override
    public Consumer getConsumer() {
        return null;
    }

    @Nullable
    @Override
    public Callback getCallbackListener() {
        return null;
    }

    @Override
    public abstract SensitiveDataControl getSensitiveControl(SensitiveData data);

    @Override
    public abstract PreferenceStore getSecureStore();

    /**
     * Always false, and markInitialized stores nothing, so a subclass that keeps both never
     * reports itself initialized.
     */
    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public void markInitialized() {

    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public abstract boolean isTracking();

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isPrivacyAllowed() {
        return false;
    }

    @Override
    public void refresh() {

    }
}
