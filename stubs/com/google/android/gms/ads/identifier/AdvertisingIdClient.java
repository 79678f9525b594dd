// Stand-in for Google Play services' advertising-id client (not on Maven Central); the app only
// checks that the class and its Info are present (app.modules.ModuleAvailability).
package com.google.android.gms.ads.identifier;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static final class Info {
        private Info() {
        }
    }
}
