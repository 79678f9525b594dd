// Stand-in for Firebase's analytics connector interface (not on Maven Central); the app only checks
// that the type is present (app.modules.ModuleAvailability).
package com.google.firebase.analytics.connector;

public interface AnalyticsConnector {
}
