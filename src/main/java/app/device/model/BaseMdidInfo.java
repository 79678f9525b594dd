/*
 * Snapshots three identifier strings from the secure preference store of an AnalyticsConfig at
 * construction time, and exposes them as public fields and through toString.
 */
package app.device.model;

import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import storage.config.AnalyticsConfig;
import storage.listener.Marker;

public class BaseMdidInfo implements Marker {
    public String oaid;

    public String vaid;

    public String aaid;

    public BaseMdidInfo(AnalyticsConfig config) {
        // Each value is read once here, so later changes to the store do not show up in this
        // object.
        PreferenceStore store = config.getSecureStore();
        oaid = store.getString(GidKeys.OAID);
        vaid = store.getString(GidKeys.VAID);
        aaid = store.getString(GidKeys.AAID);
    }

    @Override
    public String toString() {
        return "BaseMdidInfo{" +
                "mOaid='" + this.oaid + '\'' +
                ", mVaid='" + this.vaid + '\'' +
                ", mAaid='" + this.aaid + '\'' +
                '}';
    }
}
