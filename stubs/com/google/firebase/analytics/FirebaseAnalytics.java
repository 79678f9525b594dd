// Stand-in for Firebase Analytics' entry class (not on Maven Central); the app only checks that
// the class is present (app.modules.ModuleAvailability).
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
    private FirebaseAnalytics() {
    }
}
